package oblafen;

import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.PhoneNumberUtils;

import com.meldevo.utils.Log;

import java.io.Serializable;

/**
 * 
 * Helper class to simplify dealing with SIP URIs
 *
 */
public class Uri implements Parcelable, Serializable
{
   private String uri;   // full URI with scheme and params
   private String username;   // username part of the URI (like "sip:user@host.example"); populated on demand
   public String displayName;
   public String buddyUID;
   public int type;
   public int serviceCaps;
   public long serviceCapsTimestamp;
   public int extra;

   public long contactId;
   public String lookupKey;

   public String[] otherCaps;

   @Override
   public Object clone()
   {
      return this.copy();
   }

   public Uri(String uri)
   {
      this.uri = uri;
   }

   public Uri(String uri, String displayName)
   {
      this.uri = uri;
      this.displayName = displayName;
   }

   // add "sip:" scheme - works for "xyz" and "@host.example" and "xyz@host.example"
   public static String addSipPrefix(String uri)
   {
      // Null passes through. A tel: URI, or a sip:/sips: URI with a domain, is returned unchanged.
      if (uri == null)
         return uri;

      if (hasUriScheme(uri) == true)   // already has scheme: do not modify
         return uri;

      // Also catches "sip:xyz" without '@', which hasUriScheme rejects, so the prefix is never
      // doubled.
      if (uri.startsWith("sip:") == false)
         uri = "sip:" + uri;

      return uri;
   }

   // strips "sip:" scheme - works for "xyz" and "@host.example" and "xyz@host.example"
   public static String stripSipPrefix(String uri)
   {
      if (uri != null && uri.startsWith("sip:"))
         uri = uri.substring("sip:".length());

      return uri;
   }

   // check if the URI has a scheme: "sip:"/"sips:" with a domain, or "tel:"
   public static boolean hasUriScheme(String uri)
   {
      if (uri == null)
         return false;

      // sip: and sips: count only with an '@' after the first character. "sip:bob" is false,
      // "sip:bob@host" true.
      if (uri.startsWith("sip:") || uri.startsWith("sips:"))
         return (uri.indexOf('@') > 0);

      if (uri.startsWith("tel:"))
         return true;

      return false;
   }

   public static boolean isPhoneNumberEqual(String source, String dest)
   {
      if (source == null || dest == null)
         return false;

      // Anything containing ':' is reduced to its username, which also has its first character
      // uppercased.
      if (source.indexOf(':') > -1)
      {
         Uri srcUri = new Uri(source);
         source = srcUri.getUsername();
      }

      if (dest.indexOf(':') > -1)
      {
         Uri dstUri = new Uri(dest);
         dest = dstUri.getUsername();
      }

      boolean match;
      // Numbers under 10 characters must match exactly. Otherwise the longer must end with the
      // shorter's last 10 characters, so "+15551234567" matches "5551234567".
      if (source.length() < 10)
         match = source.equals(dest);
      else if (dest.length() < 10)
         match = source.equals(dest);
      else if (source.length() < dest.length())
         match = dest.endsWith(source.substring(source.length() - 10));
      else 
         match = source.endsWith(dest.substring(dest.length() - 10));

      Log.logToSinks("Uri: isPhoneNumberEqual: num1=", source, ", num2=", dest,
            ", isSameNumber=", match);

      return match;
   }

   /**
    * otherCaps is not carried over and stays null in the copy. username is recomputed on demand.
    */
   public Uri copy()
   {
      Uri copyUri = new Uri(this.uri);

      copyUri.displayName = this.displayName;
      copyUri.buddyUID = this.buddyUID;
      copyUri.type = this.type;
      copyUri.extra = this.extra;
      copyUri.serviceCaps = this.serviceCaps;
      copyUri.serviceCapsTimestamp = this.serviceCapsTimestamp;
      copyUri.contactId = this.contactId;
      copyUri.lookupKey = this.lookupKey;

      return copyUri;
   }

   /**
    * Copies the same fields as copy() but takes a new uri, so otherCaps stays null here too.
    */
   public Uri copyWithUri(String newUri)
   {
      Uri copyUri = new Uri(newUri);

      copyUri.displayName = this.displayName;
      copyUri.buddyUID = this.buddyUID;
      copyUri.type = this.type;
      copyUri.extra = this.extra;
      copyUri.serviceCaps = this.serviceCaps;
      copyUri.serviceCapsTimestamp = this.serviceCapsTimestamp;
      copyUri.contactId = this.contactId;
      copyUri.lookupKey = this.lookupKey;

      return copyUri;
   }

   public String getUri()
   {  
      return uri;
   }

   // get "username" part of the URI starting from the scheme "sip:username@domain"
   public String getUsername()
   {
      // Only a non-null result is cached. A null uri returns null, and a uri with no known scheme
      // returns "" on every call.
      if (username == null)
      {  // populate this.username on first call
         if (uri == null)
            return null;

         // Schemes are tried in this order, and the first one found anywhere in uri wins.
         String scheme = "sip:";
         int sName = uri.indexOf(scheme);
         if (sName < 0) 
         {
            scheme = "tel:";
            sName = uri.indexOf(scheme);
         }
         if (sName < 0) 
         {
            scheme = "sips:";
            sName = uri.indexOf(scheme);
         }
         if (sName < 0)
         {  // try phone:
            scheme = "phone:";
            sName = uri.indexOf(scheme);
         }

         if (sName < 0)
            return "";

         sName += scheme.length();

         // sip URI contains optional "@domain" after username, like sip:1234@company.example - get it first
         int sDomain = uri.indexOf("@");
         if (sDomain < 0)
         {  // @ domain not present - just find ; which is where the parameters begin
            sDomain = uri.indexOf(";");   // works correctly if = -1 - sub-string until the end
         }

         // The username ends at the first '@', else at the first ';', else at the end.
         // "sip:bob;x=1" gives "bob".
         if (sDomain == -1)
         {
            username = uri.substring(sName);
         }
         else
         {
            username = uri.substring(sName, sDomain);
         }

         // The first letter is uppercased, so "sip:alice@host" yields "Alice". Comparisons against
         // it must ignore case.
         if (username.length() > 0)
         {
            username = username.substring(0, 1).toUpperCase() + username.substring(1);
         }
      }

      return username;
   }

   // Gets the server name of "sip:username@domain"
   public String getDomain()
   {
      String domain = null;
      // Returns everything after the first '@', parameters included, or null when there is no '@'.
      // A null uri throws NullPointerException.
      int ia = uri.indexOf('@');
      if (ia > -1)
         domain = uri.substring(ia + 1);

      return domain;
   }

   // check if caller name part contains only digits and at most one plus(+).
   // Return true if so and false otherwise.
   public boolean isNumeric()
   {
      String userName = getUsername();
      if (userName == null) return false;

      // One '+' is allowed at any position, so "+1+2" fails. An empty username counts as numeric.
      boolean canPlusItem = true;
      for(char c : userName.toCharArray())
      {
            if (!Character.isDigit(c)){
                   if (!canPlusItem || c!='+') 
                         return false;  
                   canPlusItem = false;
            }
      }

      return true;
   }

   public boolean isSocialAccount()
   {
      String domain = getDomain();
      // The whole domain must equal one of these ignoring case, so any trailing parameters make
      // this false.
      return ("facebook.com".equalsIgnoreCase(domain) 
            || "gmail.com".equalsIgnoreCase(domain));
   }

   public boolean isPhoneUri()
   {
      return this.uri.startsWith("phone:");
   }

   public boolean hasService(int service)
   {
      Log.log("Uri: hasService: serviceCaps = ", serviceCaps, ", service = ", service);
      return (service & serviceCaps) != 0;
   }

   @Override
   public boolean equals(Object obj)
   {
      // Equal to another Uri or to a plain String with the same uri text. hashCode uses that same
      // text, so the two agree.
      if (obj instanceof Uri)
         return uri.equals(((Uri) obj).getUri());
      else if (obj instanceof String)
         return uri.equals((String) obj);

      return false;
   }

   @Override
   public int hashCode()
   {
      return uri.hashCode();
   }

   @Override
   public String toString()
   {
      return uri;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags)
   {
      // Field order must match readFromParcel and UriCreator.readFromParcel. username is not
      // written and is rebuilt on demand.
      dest.writeString(uri);
      dest.writeString(buddyUID);
      dest.writeString(displayName);
      dest.writeInt(type);
      dest.writeInt(serviceCaps);
      dest.writeLong(serviceCapsTimestamp);
      dest.writeInt(extra);
      dest.writeLong(contactId);
      dest.writeString(lookupKey);
      dest.writeStringArray(otherCaps);
   }

   public void readFromParcel(Parcel in)
   {
      uri = in.readString();
      buddyUID = in.readString();
      displayName = in.readString();
      type = in.readInt();
      serviceCaps = in.readInt();
      serviceCapsTimestamp = in.readLong();
      extra = in.readInt();
      contactId = in.readLong();
      lookupKey = in.readString();
      otherCaps = in.createStringArray();
   }

   @Override
   public int describeContents()
   {
      return 0;
   }

   public static final Parcelable.Creator<Uri> CREATOR = new UriCreator();

   /**
    * Compares usernames ignoring case, since getUsername uppercases the first letter.
    */
   public boolean isSameUser(Object arg)
   {
      if (arg instanceof Uri)
         return getUsername().equalsIgnoreCase(((Uri) arg).getUsername());
      else if (arg instanceof String)
      {
         Uri param = new Uri((String)arg);
         return getUsername().equalsIgnoreCase(param.getUsername());
      }
      else
         return false;
   }

   // The names the rest of the program asks under.

   // full URI text, as getUri()
   public String getUriString()
   {
      return uri;
   }

   public String toUriString()
   {
      return uri;
   }

   public String getValue()
   {
      return uri;
   }

   public String getAddress()
   {
      return uri;
   }

   public String getSipUri()
   {
      return uri;
   }

   public String getRemoteUri()
   {
      return uri;
   }

   // the URI with the "sip:" scheme added where it has none
   public String getNormalized()
   {
      return addSipPrefix(uri);
   }

   public String toCanonicalString()
   {
      return getNormalized();
   }

   // user part of the URI (the number of a phone URI), as getUsername()
   public String getUser()
   {
      return getUsername();
   }

   public String getUserPart()
   {
      return getUsername();
   }

   public String getKey()
   {
      return getUsername();
   }

   public String getPhoneNumber()
   {
      return getUsername();
   }

   public String getNumber()
   {
      return getUsername();
   }

   // the number as the history provider's phone uris take it (as ContactHelper.getPurePhoneNumber):
   // the user part, or the whole text where it has no scheme, without separators
   public String getFormattedNumber()
   {
      String user = getUsername();
      return PhoneNumberUtils.stripSeparators(user == null || user.length() == 0 ? uri : user);
   }

   public String getDisplayName()
   {
      return displayName != null ? displayName : getNumber();
   }

   public boolean isPhoneNumber()
   {
      return isNumeric();
   }

   public boolean isSip()
   {
      return uri != null && (uri.startsWith("sip:") || uri.startsWith("sips:"));
   }

   // service capability bits, as hasService()
   public boolean hasCapability(int capability)
   {
      return hasService(capability);
   }

   public boolean hasServiceCap(int capability)
   {
      return hasService(capability);
   }

   public boolean hasCap(int capability)
   {
      return hasService(capability);
   }

   public boolean hasFlag(int capability)
   {
      return hasService(capability);
   }

   public boolean hasServiceCaps()
   {
      return serviceCaps != 0;
   }

   // same user as a Uri or a URI string, as isSameUser()
   public boolean matches(Object arg)
   {
      return isSameUser(arg);
   }

   public boolean isSameUri(String other)
   {
      return isSameUser(other);
   }

   public static boolean isSameAddress(String first, String second)
   {
      if (first == null || second == null)
         return false;
      return new Uri(first).isSameUser(second);
   }

   public static Uri fromSipAddress(String address)
   {
      return new Uri(addSipPrefix(address));
   }

   // a SIP address with its scheme and a domain
   public static boolean isValidSip(String address)
   {
      return address != null && address.startsWith("sip") && hasUriScheme(address);
   }

   // the other way the same SIP address is stored: with the "sip:" scheme when it has none,
   // without it when it has one
   public static String sipAlternate(String address)
   {
      if (address != null && address.startsWith("sip:"))
         return stripSipPrefix(address);
      return addSipPrefix(address);
   }
}
