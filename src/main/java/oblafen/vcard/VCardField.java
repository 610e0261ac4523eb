/*
 * Holds one vCard property: its name without parameters, its raw value, a single bit type code and
 * a diff marker, plus a cache of the escaped value. VCard creates, finds and compares these, and
 * writes getSafeValue output for every property except a photo.
 */
package oblafen.vcard;

import android.text.TextUtils;

import java.io.Serializable;

public class VCardField implements Serializable
{
    public String name;

    public String value;

    /**
     * One code from parseField or setField, such as 2 for home or 0x200 for work fax; 0 means no
     * TYPE parameter.
     */
    public int type;

    /** can be used to mark a modification of this field when creating a diff:
     * 1 = only in the first card, 2 = only in the second card, 3 = value changed */
    public int changeType;

    /**
     * Filled by getSafeValue and cleared only by setValue, so assigning value directly can leave a
     * stale escaped form.
     */
    private String escapedCache;

    public VCardField copy()
    {
        VCardField copy = new VCardField();
        copy.name = name;
        copy.value = value;
        copy.type = type;
        copy.changeType = changeType;
        return copy;
    }

    public String getMultilineValue() {

        if(value != null) {
            // Splits structured values into lines, e.g. ;;Main St;Town gives two empty lines, then
            // Main St and Town.
            return value.replace(";", "\n");
        }
        else
            return value;
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean isEqual = false;

        if (obj instanceof VCardField)
        {
            VCardField other = (VCardField) obj;
            if (value == null)
            {
                isEqual = other.value == null;
            }
            else
            {
                isEqual = type == other.type && name.equals(other.name)
                        && value.equals(other.value);
            }
        }

        return isEqual;
    }

    public void setValue(String v)
    {
        this.value = v;
        this.escapedCache = null;
    }

    /**
     * Escapes for vCard text: backslashes doubled, commas, angle brackets and line breaks escaped,
     * CRLF counted as one break. Semicolons stay bare in N and ADR, where they separate parts.
     * Example: a NOTE value a;b,c, then CRLF, then d gives a\;b\,c\nd.
     */
    public String getSafeValue()
    {
        if(escapedCache != null)
        {
            return escapedCache;
        }
        String v = this.value;
        if(TextUtils.isEmpty(v))
        {
            // Empty values are not cached; they are checked again on each call.
            return "";
        }
        boolean isStructured = "N".equals(name) || "ADR".equals(name);
        StringBuilder sp = new StringBuilder();
        int len = v.length();
        for(int i=0;i<len;i++)
        {
            char c = v.charAt(i);
            switch(c)
            {
                case ';':
                    if(!isStructured)
                    {
                        sp.append('\\');
                    }
                    sp.append(';');
                    break;

                case '\\':
                    sp.append("\\\\");
                    break;

                case '\r':
                    if(i+1 < len && v.charAt(i + 1) == '\n')
                    {
                        continue;
                    }
                    // fall through
                case '\n':
                    sp.append("\\n");
                    break;

                case ',':
                    sp.append("\\,");
                    break;
                case '<':
                case '>':
                    // angle brackets are escaped as well
                    sp.append('\\');
                    sp.append(c);
                    break;

                default:
                    sp.append(c);
            }
        }
        this.escapedCache = sp.toString();
        return this.escapedCache;
    }
}
