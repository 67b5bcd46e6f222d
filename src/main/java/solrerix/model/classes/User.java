/*
 * Login data of a customer. id, password and salt are the only mutable fields, so a generated id
 * can be set after storing and credentials can be replaced. username, mobile, email and token are
 * fixed at construction.
 */
package solrerix.model.classes;

public class User {
    /**
     * Changeable through setId; updateCustomer returns an unsaved customer with its new id.
     */
    private int id;
    private final String username;
    /**
     * Read back from storage, it is a 64-character value without the plain text, as
     * CustomerJobsTest checks.
     */
    private String password;
    private String salt;
    private final String mobile;
    private final String email;
    /**
     * Not a Customer column: a Customer read back carries "".
     */
    private final String token;

    public User(int id, String username, String password, String salt, String mobile, String email, String token) {
        this.id = id;
        this.username = username;
        this.password = password;
        this.salt = salt;
        this.mobile = mobile;
        this.email = email;
        this.token = token;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }
}
