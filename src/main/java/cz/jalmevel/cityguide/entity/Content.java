/*
 * Holds one application user's profile and sign-in data as fourteen String fields. Each field can
 * be read and written through its own getter and setter, or by property name through
 * updateProperty and getProperty, which override the SyncObject versions. Names that these two
 * methods do not recognise are passed to the superclass. The guid assigned in the constructors is
 * inherited rather than declared here.
 */
package cz.jalmevel.cityguide.entity;

import org.taltevik.SyncObject;

/**
 * Content entity; holds the data of the application user
 * 
 * @see SyncObject
 */ 
public class Content extends SyncObject {

    /**
     * None of the fields is validated or defaulted, so each one stays null until a constructor,
     * setter or updateProperty assigns it. Every field name also appears as a string literal in
     * updateProperty and getProperty. Renaming or adding a field therefore means editing both
     * chains too, or the name-based access will quietly fall through to the superclass.
     */
    private String updateContentUrl;
    private String userCity;
    private String userEmail;
    private String userHouseNumber;
    private String userLandRegistryNumber;
    private String userFirstName;
    private String userLastName;
    private String userPassword;
    private String userRegion;
    private String userStreet;
    private String userThumbnailPath;
    private String userToken;
    private String userZip;
    private String userPhoneNumber;

    /**
     * Leaves guid and every field null.
     */
    public Content() {
    }

    /**
     * Sets only the inherited guid and leaves every user field null, for example to build an
     * instance that stands for an existing record by its key.
     */
    public Content(Long guid) {
        this.guid = guid;
    }

    /**
     * All fourteen parameters after guid are Strings, in the same order as the field declarations.
     * The compiler cannot catch two swapped arguments, such as userFirstName and userLastName.
     * Callers must follow this exact order.
     */
    public Content(Long guid, String updateContentUrl, String userCity, String userEmail, String userHouseNumber, String userLandRegistryNumber, String userFirstName, String userLastName, String userPassword, String userRegion, String userStreet, String userThumbnailPath, String userToken, String userZip, String userPhoneNumber) {
        this.guid = guid;
        this.updateContentUrl = updateContentUrl;
        this.userCity = userCity;
        this.userEmail = userEmail;
        this.userHouseNumber = userHouseNumber;
        this.userLandRegistryNumber = userLandRegistryNumber;
        this.userFirstName = userFirstName;
        this.userLastName = userLastName;
        this.userPassword = userPassword;
        this.userRegion = userRegion;
        this.userStreet = userStreet;
        this.userThumbnailPath = userThumbnailPath;
        this.userToken = userToken;
        this.userZip = userZip;
        this.userPhoneNumber = userPhoneNumber;
    }

    public String getUpdateContentUrl() {
        return updateContentUrl;
    }

    public void setUpdateContentUrl(String updateContentUrl) {
        this.updateContentUrl = updateContentUrl;
    }

    public String getUserCity() {
        return userCity;
    }

    public void setUserCity(String userCity) {
        this.userCity = userCity;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserHouseNumber() {
        return userHouseNumber;
    }

    public void setUserHouseNumber(String userHouseNumber) {
        this.userHouseNumber = userHouseNumber;
    }

    public String getUserLandRegistryNumber() {
        return userLandRegistryNumber;
    }

    public void setUserLandRegistryNumber(String userLandRegistryNumber) {
        this.userLandRegistryNumber = userLandRegistryNumber;
    }

    public String getUserFirstName() {
        return userFirstName;
    }

    public void setUserFirstName(String userFirstName) {
        this.userFirstName = userFirstName;
    }

    public String getUserLastName() {
        return userLastName;
    }

    public void setUserLastName(String userLastName) {
        this.userLastName = userLastName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public String getUserRegion() {
        return userRegion;
    }

    public void setUserRegion(String userRegion) {
        this.userRegion = userRegion;
    }

    public String getUserStreet() {
        return userStreet;
    }

    public void setUserStreet(String userStreet) {
        this.userStreet = userStreet;
    }

    public String getUserThumbnailPath() {
        return userThumbnailPath;
    }

    public void setUserThumbnailPath(String userThumbnailPath) {
        this.userThumbnailPath = userThumbnailPath;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getUserZip() {
        return userZip;
    }

    public void setUserZip(String userZip) {
        this.userZip = userZip;
    }

    public String getUserPhoneNumber() {
        return userPhoneNumber;
    }

    public void setUserPhoneNumber(String userPhoneNumber) {
        this.userPhoneNumber = userPhoneNumber;
    }

    /**
     * Assigns value to the field whose name exactly matches propertyName. Matching is
     * case-sensitive. A null propertyName throws NullPointerException on the first equals call.
     */
    @Override
    public void updateProperty(String propertyName, Object value){
        if (propertyName.equals("updateContentUrl")) {
                // Each branch casts to String. A null value clears the field, and a value of any
                // other type, such as an Integer, throws ClassCastException. For example,
                // updateProperty("userZip", "11000") stores "11000" in userZip.
                this.updateContentUrl = (String) value;
        } else if (propertyName.equals("userCity")) {
                this.userCity = (String) value;
        } else if (propertyName.equals("userEmail")) {
                this.userEmail = (String) value;
        } else if (propertyName.equals("userHouseNumber")) {
                this.userHouseNumber = (String) value;
        } else if (propertyName.equals("userLandRegistryNumber")) {
                this.userLandRegistryNumber = (String) value;
        } else if (propertyName.equals("userFirstName")) {
                this.userFirstName = (String) value;
        } else if (propertyName.equals("userLastName")) {
                this.userLastName = (String) value;
        } else if (propertyName.equals("userPassword")) {
                this.userPassword = (String) value;
        } else if (propertyName.equals("userRegion")) {
                this.userRegion = (String) value;
        } else if (propertyName.equals("userStreet")) {
                this.userStreet = (String) value;
        } else if (propertyName.equals("userThumbnailPath")) {
                this.userThumbnailPath = (String) value;
        } else if (propertyName.equals("userToken")) {
                this.userToken = (String) value;
        } else if (propertyName.equals("userZip")) {
                this.userZip = (String) value;
        } else if (propertyName.equals("userPhoneNumber")) {
                this.userPhoneNumber = (String) value;
        }else{
            // Reached for every name not declared in this class, including guid, so the superclass
            // decides what happens to it.
            super.updateProperty(propertyName, value);
        }
    }

    @Override
    public Object getProperty(String propertyName){
        if(propertyName.equals("updateContentUrl")){
                return this.updateContentUrl;

        }else   if(propertyName.equals("userCity")){
                return this.userCity;

        }else   if(propertyName.equals("userEmail")){
                return this.userEmail;

        }else   if(propertyName.equals("userHouseNumber")){
                return this.userHouseNumber;

        }else   if(propertyName.equals("userLandRegistryNumber")){
                return this.userLandRegistryNumber;

        }else   if(propertyName.equals("userFirstName")){
                return this.userFirstName;

        }else   if(propertyName.equals("userLastName")){
                return this.userLastName;

        }else   if(propertyName.equals("userPassword")){
                return this.userPassword;

        }else   if(propertyName.equals("userRegion")){
                return this.userRegion;

        }else   if(propertyName.equals("userStreet")){
                return this.userStreet;

        }else   if(propertyName.equals("userThumbnailPath")){
                return this.userThumbnailPath;

        }else   if(propertyName.equals("userToken")){
                return this.userToken;

        }else   if(propertyName.equals("userZip")){
                return this.userZip;

        }else   if(propertyName.equals("userPhoneNumber")){
                return this.userPhoneNumber;

        }
        // Only unmatched names get here, because each branch above returns. As a result, the
        // superclass is never asked about the names this class handles.
        return super.getProperty(propertyName);
    }

   
}
