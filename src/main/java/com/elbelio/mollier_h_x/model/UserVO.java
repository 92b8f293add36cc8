package com.elbelio.mollier_h_x.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The user account as stored locally and exchanged with the webservice. XStream maps it without
 * annotations, so the field names are the XML element names.
 */
@DatabaseTable
public class UserVO implements Serializable {

    private static final long serialVersionUID = 1;

    public UserVO() {
        super();
    }

    /**
     * The server's id is the row id: createOrUpdate with a user the webservice answered (login,
     * register, change) then updates the stored user instead of adding a second row.
     */
    @DatabaseField(id = true)
    private String userId;

    /**
     * Holds the e-mail address the user logs in with.
     */
    @DatabaseField
    private String userName;

    @DatabaseField
    private String password;

    @DatabaseField
    private String firstName;

    @DatabaseField
    private String lastName;

    @DatabaseField
    private String company;

    @DatabaseField
    private String address;

    @DatabaseField
    private String zip;

    @DatabaseField
    private String city;

    /**
     * A flag stored as an int: 1 once the registration is confirmed, 0 before.
     */
    @DatabaseField
    private int isConfirmed;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int isConfirmed() {
        return isConfirmed;
    }

    public void setConfirmed(int isConfirmed) {
        this.isConfirmed = isConfirmed;
    }
}
