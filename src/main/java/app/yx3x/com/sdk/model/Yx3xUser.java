/*
 * Mutable holder pairing an account name with its token. The no-arg constructor leaves both null
 * until the setters fill them, while the two-argument constructor sets both at once.
 */
package app.yx3x.com.sdk.model;

/**
 * A saved account and its login token.
 */
public class Yx3xUser {
    private String account;
    private String token;

    public Yx3xUser() {
    }

    public Yx3xUser(String account, String token) {
        this.account = account;
        this.token = token;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
