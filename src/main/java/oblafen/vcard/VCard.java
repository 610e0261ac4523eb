/*
 * Holds a contact card as an ordered list of VCardField entries, read from and written back to
 * vCard text. parse walks the text line by line, gathering base64 photo lines into one value and
 * handing every other property to parseField, which splits off the name and turns the first TYPE
 * parameter into a single bit code. The lookup and set methods work on that shared list in
 * insertion order, toString writes it out as version 3.0 text with appendType turning each code
 * back into words, and diff compares two cards field by field. The label getters map the same
 * codes to strings that loadLabels must fill in first.
 */
package oblafen.vcard;

import android.content.Context;

import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/** This class represents a simplified VCard. */
public class VCard implements Serializable
{
    /**
     * Display labels, all null until loadLabels runs; the tel, email and address label getters
     * choose among them by type code.
     */
    public String emailHome;
    public String emailWork;
    public String emailCell;
    public String emailOther;

    public String addressHome;
    public String addressWork;
    public String addressOther;

    public String telGeneric;
    public String telCustom;
    public String telOther;
    public String telHome;
    public String telCell;
    public String telWork;
    public String telCompanyMain;
    public String telPager;
    public String telWorkCell;
    public String telWorkPager;
    public String telFax;
    public String telFaxHome;
    public String telFaxWork;
    public String telCar;
    public String telMain;

    public String role;
    public String organization;
    /**
     * Static, so it is shared by every card and holds whatever the last loadLabels call set; it is
     * not written when a card is serialized.
     */
    public static String templateName;

    /**
     * Kept in insertion order, which toString follows; several fields may share a name, and
     * getFields hands out this same list.
     */
    private final ArrayList<VCardField> fields = new ArrayList<VCardField>(
            10);

    public void loadLabels(Context context)
    {
        // Generic and custom share one string, so getTelLabel gives the same text for code 131072
        // as for unknown codes.
        this.telGeneric = this.telCustom = context.getString(R.string.vcard_desc_tel_generic);
        templateName = context.getString(R.string.vcard_template_name);

        // A trailing colon is dropped, so a resource text of "Name:" becomes "Name".
        if( templateName != null && templateName.endsWith(":"))
        {
            templateName = templateName.substring(0,templateName.length()-1);
        }
        this.telOther = context.getString(R.string.vcard_desc_tel_other);
        this.telHome = context.getString(R.string.vcard_desc_tel_home);
        this.telCell = context.getString(R.string.vcard_desc_tel_cell);
        this.telWork = context.getString(R.string.vcard_desc_tel_work);
        this.telCompanyMain = context.getString(R.string.vcard_desc_tel_compagny_main);
        this.telPager = context.getString(R.string.vcard_desc_tel_pager);
        this.telWorkCell = context.getString(R.string.vcard_desc_tel_work_cell);
        this.telWorkPager = context.getString(R.string.vcard_desc_tel_work_pager);
        this.telFax = context.getString(R.string.vcard_desc_tel_fax);
        this.telFaxHome = context.getString(R.string.vcard_desc_tel_fax_home);
        this.telFaxWork = context.getString(R.string.vcard_desc_tel_fax_work);
        this.telCar = context.getString(R.string.vcard_desc_tel_car);
        this.telMain = context.getString(R.string.vcard_desc_tel_main);

        this.emailHome = context.getString(R.string.vcard_desc_email_home);
        this.emailWork = context.getString(R.string.vcard_desc_email_work);
        this.emailCell = context.getString(R.string.vcard_desc_email_cell);
        this.emailOther = context.getString(R.string.vcard_desc_email_other);

        this.addressHome = context.getString(R.string.vcard_desc_address_home);
        this.addressWork = context.getString(R.string.vcard_desc_address_work);
        this.addressOther = context.getString(R.string.vcard_desc_address_other);

        this.organization = context.getString(R.string.vcard_desc_org);
        this.role = context.getString(R.string.vcard_desc_role);
    }

    /**
     * Returns null only for null input; otherwise a card, empty if no BEGIN line whose value
     * contains VCARD is found. Lines before BEGIN and after END:VCARD are ignored, but a later
     * BEGIN resumes adding fields to the same card. An IOException is printed and the fields
     * parsed so far are returned.
     */
    public static VCard parse(String data)
    {
        if(data == null)
            return null;

        long startTime = System.currentTimeMillis();
        VCard vc = new VCard();
        BufferedReader r = new BufferedReader(new StringReader(data));
        try
        {
            String line = r.readLine();
            String key = null;
            StringBuilder value = null;
            boolean readingPhoto = false;
            boolean readingCard = false;

            while(line != null)
            {
                // Lines without a colon are continuation lines; they count only while a photo is
                // being gathered, since value is null otherwise, and one leading folding space is
                // removed. Example: PHOTO;ENCODING=b:AAAA followed by " BBBB" gives the value
                // AAAABBBB.
                int sep = line.indexOf(':');
                if(sep < 0)
                {
                    if(value != null)
                    {
                        if (line.length() > 0 && line.charAt(0) == ' ')
                            value.append(line.substring(1));
                        else
                            value.append(line);
                    }
                }
                else
                {
                    // The next property line ends the photo, so a photo placed just before
                    // END:VCARD is still stored here before END is checked.
                    if(readingPhoto)
                    {
                        if(readingCard)
                            vc.fields.add(parseField(key, value.toString()));
                        readingPhoto = false;
                        value = null;
                    }

                    // Split at the first colon only, so a value may itself contain colons.
                    key = line.substring(0, sep);
                    String justValue = line.substring(sep+1);
                    if(readingCard)
                    {
                        if("END".equals(key) && "VCARD".equals(justValue))
                        {
                            readingCard = false;
                        }
                        else
                        {
                            // Any key starting with PHOTO, parameters included, starts collecting;
                            // the large initial buffer suits base64 image data.
                            if(key != null && key.startsWith("PHOTO"))
                            {
                                readingPhoto = true;
                                value = new StringBuilder(50*1024);
                                value.append(justValue);
                            }
                            else
                            {
                                vc.fields.add(parseField(key, justValue));
                            }
                        }
                    }
                    else
                    {
                        // The value only has to contain VCARD, in upper case, so extra text around
                        // it is accepted.
                        if("BEGIN".equals(key) && justValue != null &&
                                justValue.contains("VCARD"))
                        {
                            readingCard = true;
                        }
                    }
                }
                line = r.readLine();
            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }

        Log.logToSinks("VCard: parse: duration=", System.currentTimeMillis()-startTime);

        return vc;
    }

    /**
     * Only the first parameter after the name is read, and only if it starts with TYPE=; a key
     * like TEL;VALUE=uri;TYPE=CELL keeps type 0. The first matching branch wins, giving one code:
     * TEL;TYPE=WORK,FAX gives name TEL and code 0x200, while TYPE=HOME,WORK gives 2 because HOME
     * is tested first. VOICE and ISDN set nothing, so those keys keep type 0.
     */
    private static VCardField parseField(String key, String value)
    {
        VCardField vf = new VCardField();
        // idx > 0 means a key starting with a semicolon is kept whole as the name.
        int idx = key.indexOf(';');
        if(idx > 0)
        {
            vf.name = key.substring(0, idx);
            String type = key.substring(idx+1);
            if(type.startsWith("TYPE="))
            {
                // Upper-casing makes the type words match in any case; later TYPE parameters stay
                // in t, so TYPE=HOME;TYPE=FAX still yields 0x400.
                String t = type.substring("TYPE=".length()).toUpperCase().trim();
                if (t.contains("HOME"))
                {
                    if (t.contains("FAX"))
                        vf.type |= 0x400;
                    else
                        vf.type |= 2;
                } else if (t.contains("WORK"))
                {
                    if (t.contains("FAX"))
                        vf.type |= 0x200;
                    else if (t.contains("CELL"))
                        vf.type |= 0x8000;
                    else if (t.contains("PAGER"))
                        vf.type |= 0x10000;
                    else if (t.contains("PREF"))
                        vf.type |= 0x100;
                    else
                        vf.type |= 1;
                } else if (t.contains("CELL") || t.contains("MOBILE"))
                    vf.type |= 4;
                else if (t.contains("INTERNET"))
                    vf.type |= 0x10;
                else if (t.contains("PREF"))
                    vf.type |= 8;
                else if (t.contains("CUSTOM"))
                    vf.type |= 0x20000;
                else if (t.contains("PAGER"))
                    vf.type |= 0x4000;
                else if (t.contains("CAR"))
                    vf.type |= 0x80;
                else if (t.contains("FAX"))
                    vf.type |= 0x2000;
                else if (t.contains("OTHER"))
                    vf.type |= 0x40;

                Log.logToSinks("VCard: parse: header=", key, " | type = ", type, " | field.type = ",
                        vf.type, " | t.contains(TYPE_TXT_FAX) = ", t.contains("FAX"));
            }
        }
        else
        {
            vf.name=key;
        }

        vf.value = value;

        return vf;
    }

    /**
     * The value of the first field with this name, or null.
     */
    public String getProperty(String name)
    {
        VCardField field = findField(name);
        return field != null ? field.value : null;
    }

    public String getFieldValue(String name)
    {
        // Same result as getProperty and getValue.
        return getProperty(name);
    }

    /**
     * Returns the first field whose name matches exactly, whatever its type; a null name with
     * fields present throws inside the try, which is printed and gives null.
     */
    public VCardField findField(String name)
    {
        try
        {
            for (VCardField f : fields)
            {
                if (name.equals(f.name))
                {
                    return f;
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Every field with the name, in list order; an empty list when none match.
     */
    public List<VCardField> findFields(String name)
    {
        List<VCardField> items = new ArrayList<VCardField>();
        try
        {
            for(VCardField f : fields)
            {
                if(name.equals(f.name))
                {
                    items.add(f);
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return items;
    }

    /**
     * Name and type must both match exactly, so type 0 finds only untyped fields and asking for 1
     * does not find a 0x200 work fax.
     */
    public VCardField findFieldOfType(String name, int type)
    {
        for (VCardField f : fields)
        {
            if(type == f.type && name.equals(f.name))
            {
                return f;
            }
        }
        return null;
    }

    public String getValue(String name)
    {
        VCardField f = findField(name);
        return f == null ? null : f.value;
    }

    public List<VCardField> getFields()
    {
        // The live list, so changes made by callers alter the card itself.
        return this.fields;
    }

    public boolean isEmpty() {
        List<VCardField> fields = getFields();
        return fields == null || fields.size() == 0;
    }

    public void addField(VCardField field)
    {
        fields.add(field);
    }

    /**
     * Removes only the first field of that name, of any type, then appends an untyped one, so the
     * new field moves to the end of the output and other fields of that name remain.
     */
    public void setField(String name, String value)
    {
        VCardField current = findField(name);
        if(current != null)
        {
            removeEntry(current);
        }

        VCardField f = new VCardField();
        f.name = name;
        f.value = value;
        fields.add(f);
    }

    /**
     * Replaces only a field with the same name and type; fields of that name with other types are
     * kept.
     */
    public void setField(String name, String value, int type)
    {
        VCardField current = findFieldOfType(name, type);
        if(current != null)
        {
            removeEntry(current);
        }

        VCardField f = new VCardField();
        f.name = name;
        f.value = value;
        f.type = type;
        fields.add(f);
    }

    public void removeEntry(VCardField e)
    {
        // List removal uses VCardField.equals, so for a field with a value the first entry with
        // the same type, name and value is removed, not necessarily this instance.
        fields.remove(e);
    }

    public void removeField(String field)
    {
        // Only the first field of that name is removed.
        VCardField existing = findField(field);
        if(existing != null)
        {
            removeEntry(existing);
        }
    }

    @Override
    public String toString()
    {
        // Writes BEGIN, a fixed VERSION:3.0 line, each field in list order and END, every line
        // ending in CRLF as vCard text uses.
        StringBuilder out = new StringBuilder();
        out.append("BEGIN:VCARD\r\n");
        out.append("VERSION:3.0\r\n");

        for(VCardField f : fields)
        {
            if(f.value == null)
            {
                continue; // skip fields without a value
            }
            if("VERSION".equals(f.name))
            {
                continue; // version written before
            }
            out.append(f.name);
            // A photo read back by parse keeps only the name PHOTO, so its base64 encoding is
            // written again here.
            if ("PHOTO".equals(f.name))
            {
                out.append(";ENCODING=BASE64;JPEG");
            }
            Log.log("vcard : ", "f.name = ", f.name, " | f.type = ", f.type,
                    " | f.getSafeValue() = ", f.getSafeValue(), ", object=", System.identityHashCode(f));
            // Type 0 writes no TYPE parameter.
            if(f.type != 0)
            {
                appendType(out, f);
            }
            out.append(':');
            // Only a photo, built with this name or parsed as PHOTO, has its value written raw,
            // line by line. Every other value goes through getSafeValue escaping.
            if ("PHOTO;ENCODING=BASE64;JPEG".equals(f.name) || "PHOTO".equals(f.name))
            {
                try
                {
                    // A value from parse has its folding removed, so it is written back as one
                    // line; a value holding line breaks gets a space before each later non-empty
                    // line that lacks one.
                    BufferedReader br = new BufferedReader(new StringReader(f.value));
                    String line;
                    boolean justStarted = true;
                    while ((line = br.readLine()) != null)
                    {
                        if (justStarted)
                        {
                            justStarted = false;
                        } else if (line.length() > 0 && line.charAt(0) != ' ')
                        {
                            // continuation lines are folded with a leading space
                            out.append(' ');
                        }
                        out.append(line);
                        out.append("\r\n");
                    }
                } catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                out.append(f.getSafeValue());
            }
            out.append("\r\n");
        }
        out.append("END:VCARD\r\n");
        return out.toString();
    }

    /**
     * Maps back the single codes that parseField and callers set. 256, the work-plus-PREF code, is
     * written as plain WORK, so parsing it again gives 1, and 32 and 2048, which parseField never
     * sets, come out as VOICE and ISDN.
     */
    private void appendType(StringBuilder out, VCardField f)
    {
        out.append(";TYPE=");
        switch(f.type)
        {
            case 1:
            case 256: out.append("WORK"); break;

            case 2:out.append("HOME");break;

            case 4:out.append("CELL"); break;

            case 8:out.append("PREF");break;

            case 16:out.append("INTERNET");break;

            case 32:out.append("VOICE");break;

            case 64:out.append("OTHER");break;

            case 128:out.append("CAR");break;

            case 1024:
                out.append("HOME").append(',').append("FAX");
                break;

            case 512:
                out.append("WORK").append(',').append("FAX");
                break;

            case 2048:
                out.append("ISDN"); break;

            case 8192:
                out.append("FAX"); break;

            case 16384:
                out.append("PAGER"); break;

            case 32768:
                out.append("WORK").append(',').append("CELL");
                break;

            case 65536:
                out.append("WORK").append(',').append("PAGER");
                break;

            case 131072:
                out.append("CUSTOM"); break;
        }


    }

    /**
     * The argument is ignored; every card returns the shared static name.
     */
    public String getTemplateName(int i)
    {
        return templateName;
    }

    /**
     * Code 8, the PREF code, is labelled as main and 256 as company main; 0 and any code without a
     * case, such as 16, get the generic label.
     */
    public String getTelLabel(int type)
    {
        switch (type)
        {
            case 131072:
                return this.telCustom;

            case 1:
                return this.telWork;

            case 2:
                return this.telHome;

            case 4:
                return this.telCell;

            case 8:
                return this.telMain;

            case 256:
                return this.telCompanyMain;

            case 64:
                return this.telOther;

            case 128:
                return this.telCar;

            case 8192:
                return this.telFax;

            case 1024:
                return this.telFaxHome;

            case 512:
                return this.telFaxWork;

            case 32768:
                return this.telWorkCell;

            case 16384:
                return this.telPager;

            case 65536:
                return this.telWorkPager;

            default:
                return this.telGeneric;
        }
    }

    /**
     * Only the home, work and cell codes have their own label; 256 or 0x200, for instance, fall to
     * other.
     */
    public String getEmailLabel(int type)
    {
        switch (type)
        {
            case 2:
                return emailHome;
            case 1:
                return emailWork;
            case 4:
                return emailCell;
            default:
                return emailOther;
        }
    }

    /**
     * Any code but 2 or 1, including 0, is labelled other.
     */
    public String getAddressLabel(int type)
    {
        switch (type)
        {
            case 2:
                return addressHome;
            case 1:
                return addressWork;
            default:
                return addressOther;
        }
    }

    /**
     * The label of the name field, whatever its type: the template name.
     */
    public String getNameLabel(int type)
    {
        return templateName;
    }

    /**
     * Only ORG and ROLE have labels; any other name gives an empty string.
     */
    public String getLabel(String fieldName)
    {
        if ("ORG".equals(fieldName))
        {
            return this.organization;
        } else if ("ROLE".equals(fieldName))
        {
            return this.role;
        }
        return "";
    }

    /**
     * Compares by VCardField.equals first: a vcard1 field with an equal one still unmatched in
     * vcard2 uses that one up and is not reported. Otherwise the first vcard2 field of the same
     * name and type decides: none gives changeType 1, a different value gives 3 carrying vcard1's
     * value. vcard2 fields left unmatched come last with 2. Example: TEL type 4 "111" against TEL
     * type 4 "222" plus an EMAIL type 16 gives TEL marked 3, then EMAIL marked 2.
     */
    public static List<VCardField> diff(VCard vcard1, VCard vcard2)
    {
        // Both cards are written out in full to the log.
        Log.log("vcard", "vcard1=" + vcard1);
        Log.log("vcard", "vcard2=" + vcard2);
        List<VCardField> fields = vcard1.getFields();
        List<VCardField> fields2 = vcard2.getFields();
        ArrayList<VCardField> fieldsNotMatched = new ArrayList<VCardField>(fields2.size());
        fieldsNotMatched.addAll(fields2);
        ArrayList<VCardField> changed = new ArrayList<VCardField>();
        for(VCardField f1 : fields)
        {
            if(!fieldsNotMatched.remove(f1))
            {
                VCardField f2 = vcard2.findFieldOfType(f1.name, f1.type);
                if(f2 == null)
                {
                    // Copies keep changeType off the cards' own fields.
                    f1 = f1.copy();
                    f1.changeType = 1; // only in vcard1
                    changed.add(f1);
                }
                else
                {
                    if(!f1.value.equals(f2.value))
                    {
                        f1 = f1.copy();
                        f1.changeType = 3; // value differs
                        changed.add(f1);
                        // Marks f2 as used so it is not reported again as only in vcard2.
                        fieldsNotMatched.remove(f2);
                    }
                }
            }
        }
        for(VCardField f1 : fieldsNotMatched)
        {
            f1 = f1.copy();
            f1.changeType = 2; // only in vcard2
            changed.add(f1);
        }
        return changed;
    }
}
