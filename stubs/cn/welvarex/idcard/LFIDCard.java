// Stand-in for the OCR SDK (the maker's, can't be had): the fields read off a Chinese ID card.
package cn.welvarex.idcard;

public class LFIDCard {
    private final String name;
    private final String sex;
    private final String nation;
    private final String birthday;
    private final String address;
    private final String number;
    private final String authority;
    private final String validity;

    public LFIDCard(String name, String sex, String nation, String birthday, String address,
                    String number, String authority, String validity) {
        this.name = name;
        this.sex = sex;
        this.nation = nation;
        this.birthday = birthday;
        this.address = address;
        this.number = number;
        this.authority = authority;
        this.validity = validity;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getNation() {
        return nation;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getAddress() {
        return address;
    }

    public String getNumber() {
        return number;
    }

    public String getAuthority() {
        return authority;
    }

    public String getValidity() {
        return validity;
    }
}
