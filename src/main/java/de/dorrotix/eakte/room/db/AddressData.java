/*
 * Plain holder for one address row: twenty-one strings set once by the constructor, plus an int id
 * that only setId changes. Each getter returns its field unchanged. The class does no parsing or
 * checking, so empty or null text is stored exactly as given.
 */
package de.dorrotix.eakte.room.db;

/**
 * One entry of the address list (NAM export). uid is the address number; a new import of the same
 * uid replaces the stored row.
 */
public class AddressData {

    private int id;
    private String type;
    /**
     * The address number is kept as text, so any non-digit characters in it survive.
     */
    private String uid;
    private String name;
    private String field03;
    private String field04;
    /**
     * The postcode is text, not a number, so a leading zero is kept.
     */
    private String zip;
    private String city;
    private String street01;
    private String street02;
    private String addition;
    private String tel01;
    private String tel02;
    private String tel03;
    private String mail;
    private String field14;
    private String mobil;
    private String reference;
    private String agent;
    private String contact;
    private String reference02;
    private String reference03;


    /**
     * Arguments in column order. The id stays 0 until setId is called, so the insert gives a fresh
     * key.
     */
    public AddressData(
            String type,
            String uid,
            String name,
            String field03,
            String field04,
            String zip,
            String city,
            String street01,
            String street02,
            String addition,
            String tel01,
            String tel02,
            String tel03,
            String mail,
            String field14,
            String mobil,
            String reference,
            String agent,
            String contact,
            String reference02,
            String reference03) {
        // Each parameter goes to the field of the same name. Because all are Strings, two
        // arguments swapped at a call site compile without complaint and are stored in the wrong
        // columns.
        this.type = type;
        this.uid = uid;
        this.name = name;
        this.field03 = field03;
        this.field04 = field04;
        this.zip = zip;
        this.city = city;
        this.street01 = street01;
        this.street02 = street02;
        this.addition = addition;
        this.tel01 = tel01;
        this.tel02 = tel02;
        this.tel03 = tel03;
        this.mail = mail;
        this.field14 = field14;
        this.mobil = mobil;
        this.reference = reference;
        this.agent = agent;
        this.contact = contact;
        this.reference02 = reference02;
        this.reference03 = reference03;
    }


    public int getId() {
        return id;
    }


    /**
     * The only setter: every other field is fixed once the object is built, so a changed address
     * needs a new object.
     */
    public void setId(int id) {
        this.id = id;
    }


    /**
     * Each getter hands back the stored value, null where the constructor received null.
     */
    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getField03() {
        return field03;
    }

    public String getField04() {
        return field04;
    }

    public String getZip() {
        return zip;
    }

    public String getCity() {
        return city;
    }

    public String getStreet01() {
        return street01;
    }

    public String getStreet02() {
        return street02;
    }

    public String getAddition() {
        return addition;
    }

    public String getTel01() {
        return tel01;
    }

    public String getTel02() {
        return tel02;
    }

    public String getTel03() {
        return tel03;
    }

    public String getMail() {
        return mail;
    }

    public String getField14() {
        return field14;
    }

    public String getMobil() {
        return mobil;
    }

    public String getReference() {
        return reference;
    }

    public String getAgent() {
        return agent;
    }

    public String getContact() {
        return contact;
    }

    public String getReference02() {
        return reference02;
    }

    public String getReference03() {
        return reference03;
    }
}
