package oblafen;

public class EmergencyAddress
{
   public String city;
   public String state;
   public String street;
   public String houseNumber;
   public String houseNumExt;
   public String streetDir;
   public String streetDirSuffix;
   public String streetNameSuffix;
   public String addressAdditional;
   public String zip;
   public String name;
   public String locationId;
   public String comments;

   /**
    * Package-private, so it stays false unless code in oblafen sets it. Every other field may be
    * null.
    */
   boolean isDefault = false;
}
