package eu.dalmelor.snapbook.models;

/**
 * One delivery address with the number of albums sent to it. The country is kept twice: its
 * display name for the address row and its upper-case ISO code for prices and Parse.
 */
public class Address {
    private String name;
    private String address;
    private String address2 = "";
    private String postalCode;
    private String city;
    private String country;
    private String countryCode;
    private int howManyAlbums = 1;

    public Address(String name, String address, String address2, String postalCode, String city, String country, String countryCode) {
        this.name = name;
        this.address = address;
        this.address2 = address2;
        this.postalCode = postalCode;
        this.city = city;
        this.country = country;
        this.countryCode = countryCode;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getAddress2() {
        return address2 == null ? "" : address2;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public int getHowManyAlbums() {
        return howManyAlbums;
    }

    public void setHowManyAlbums(int howManyAlbums) {
        this.howManyAlbums = howManyAlbums;
    }

    public void increaseHowManyAlbums(int delta) {
        howManyAlbums = Math.max(0, howManyAlbums + delta);
    }
}
