/*
 * Handles customer registration, password login and short-lived JWT session tokens. register
 * validates a CustomerDTO through check and its field helpers and rejects usernames or emails
 * already held by any customer from CustomerService. It then stores the customer with a random hex
 * salt and a SHA-256 digest of salt plus password. authenticate recomputes that digest from the
 * stored salt and issues an HMAC-256 token holding the customer id and an expiry, which
 * decodeToken later verifies against a given customer id. The signing key and the optional admin
 * password come from Spring properties injected into the constructor.
 */
package solrerix.service;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTVerifier;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.interfaces.DecodedJWT;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import solrerix.dto.CustomerDTO;
import solrerix.model.classes.Customer;
import solrerix.model.classes.Person;
import solrerix.model.classes.User;
import solrerix.myApplication;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class UserService {
    private final CustomerService customerService;
    private final Algorithm algorithm;
    private final String adminPassword;
    /**
     * Number of random salt bytes; the hex salt is twice as long, 16 characters.
     */
    private final static int SALT_LENGTH = 8;
    public final static boolean I_AM_DEVELOPING = false;
    private final boolean printit = myApplication.PRINT_IT.get("UserService");
    /**
     * Matches a string starting with "ey" followed by three non-empty dot-separated parts, the
     * shape of a compact JWT; decodeToken uses it as a quick pre-check before signature
     * verification.
     */
    public static final String REGEX_TOKEN = "^ey(.+?)\\.(.+?)\\.(.+?)$";

    public UserService(CustomerService customerService, @Value("${solrerix.jwt.secret}") String jwtSecret,
            @Value("${solrerix.admin.password:}") String adminPassword) {
        this.customerService = customerService;
        this.algorithm = Algorithm.HMAC256(jwtSecret);
        this.adminPassword = adminPassword;
    }

    /**
     * Each byte becomes two lowercase hex digits, so a negative byte such as -1 gives "ff" and the
     * output is twice the input length.
     */
    public String convertByteArrayToHexString(byte[] b) {
        String conversion = "";
        for (int i = 0; i < b.length; i++)
            conversion += String.format("%02x", b[i]);
        return conversion;
    }

    /**
     * Salt bytes are hashed before password bytes, so register and authenticate must pass the same
     * salt and password to get matching 64-character digests.
     */
    public String generateDigest(String password, String salt) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(salt.getBytes(StandardCharsets.UTF_8));
            md.update(password.getBytes(StandardCharsets.UTF_8));
            return convertByteArrayToHexString(md.digest());
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    public String generateSalt() {
        SecureRandom srng = new SecureRandom();
        byte[] saltArray = new byte[SALT_LENGTH];
        srng.nextBytes(saltArray);
        return convertByteArrayToHexString(saltArray);
    }

    /**
     * The expiry claim is a millisecond timestamp five minutes ahead (300,000 ms), which
     * decodeToken compares with System.currentTimeMillis.
     */
    public String generateToken(int id) {
        return JWT.create()
                .withIssuer("Cryptobank")
                .withSubject("Details")
                .withClaim("id", id)
                .withClaim("exp", System.currentTimeMillis() + 5 * 60 * 1000)
                .sign(algorithm);
    }

    /**
     * Returns a pair of id and token on success; failures put a negative code in the first slot
     * ("-9" unknown user, "-8" digest mismatch) and a message in the second. The admin shortcut is
     * tested first and returns id "0".
     */
    public String[] authenticate(String name, String password) {
        if (name.equals("admin") && !adminPassword.isEmpty() && password.equals(adminPassword)) {
            return new String[] { "0", "tokenadmin" };
        }
        Customer customer = customerService.retrieveCustomerByName(name);
        if (customer == null)
            return new String[] { "-9", "For admin only: username not registered" };
        String salt = customer.getUser().getSalt();
        String digest = generateDigest(password, salt);
        if (!digest.equals(customer.getUser().getPassword()))
            return new String[] { "-8", "Wrong username-password combination" };
        int id = customer.getUser().getId();
        return new String[] { "" + id, generateToken(id) };
    }

    public String decodeToken(int idCustomer, String token) {
        if (printit) {
            System.out.println("UserService.decodeToken says token is");
            System.out.println(token);
        }
        if (!token.matches(REGEX_TOKEN)) {
            if (printit)
                System.out.println("regex failure: authentication rejected");
            return "Error for admin only:regex failure";
        }
        if (printit)
            System.out.println("regex accepted");
        // Verification checks the HMAC signature with the key generateToken signs with and
        // requires the issuer "Cryptobank"; any mismatch throws JWTVerificationException, handled
        // below.
        JWTVerifier verifier = JWT.require(algorithm)
                .withIssuer("Cryptobank")
                .build();
        try {
            if (printit)
                System.out.println("enter try block");
            DecodedJWT decodedJWT = verifier.verify(token);
            if (printit)
                System.out.println(decodedJWT);
            String encHeader = decodedJWT.getHeader();
            if (printit)
                System.out.println(encHeader);
            String header = UserService.decode64(encHeader);
            if (printit)
                System.out.println(header);
            String encPayload = decodedJWT.getPayload();
            if (printit)
                System.out.println(encPayload);
            String payload = UserService.decode64(encPayload);
            if (printit)
                System.out.println(payload);
            // Claims are read by splitting the decoded JSON text: the id is the text after id": up
            // to the next comma, and the expiry the text after exp": up to the next closing brace,
            // so the expiry must be the last payload member for parseLong to succeed.
            String[] splitId = payload.split("id\":");
            if (splitId.length < 1) {
                System.out.println("decoding problem");
                return "Error for admin only: JWT decoding failure 2";
            }
            String idString = splitId[1].split(",")[0];
            if (printit)
                System.out.println("id's are: " + idCustomer + " and " + idString);
            String[] splitExp = payload.split("exp\":");
            if (splitExp.length < 1) {
                System.out.println("decoding problem");
                return "Error for admin only: JWT decoding failure 3";
            }
            String expString = splitExp[1].split("}")[0];
            if (printit)
                System.out.println("expiration occurs for " + Long.parseLong(expString));
            // Example: a token issued at time T carries exp T+300000, so 60 seconds after issue
            // timeToGo is 240,000 ms and the token passes; after five minutes it goes negative.
            long timeToGo = Long.parseLong(expString) - System.currentTimeMillis();
            if (printit)
                System.out.println("Time to go is " + (int) (timeToGo / 1000.0) + " seconds");
            if (timeToGo < 0) // negative time remaining, i.e. token expired
                return "Error: token expired";
            // A verified, unexpired token is still rejected when its id differs from the customer
            // id the caller asks about.
            if (idCustomer == Integer.parseInt(idString))
                return "Token is valid";
            return "Error for admin only: customer identification number";
        } catch (JWTVerificationException e) {
            System.out.println("UserService.decodeToken says JWT decoding failure");
            System.out.println(e.getMessage());
            return "Error for admin only: JWT decoding failure 5";
        }

    }

    /**
     * Uses the standard Base64 alphabet, not the URL-safe one, and the platform default charset
     * for the string-byte conversion; decode64 does the same.
     */
    public static String encode64(String text) {
        byte[] textBytes = text.getBytes();
        return Base64.getEncoder().encodeToString(textBytes);
    }

    public static String decode64(String encodedString) {
        byte[] decodedBytes = Base64.getDecoder().decode(encodedString);
        return new String(decodedBytes);
    }

    /**
     * Dashes are stripped from the mobile number and the bank account is trimmed, the same forms
     * check validates; the user gets id 0 and two empty string fields, and Integer.parseInt throws
     * NumberFormatException if the BSN is not an integer.
     */
    public Customer fromDTOToCustomer(CustomerDTO customerDTO) {
        if (customerDTO == null)
            return null;
        return new Customer(
                new User(0, customerDTO.username(), customerDTO.password(),
                        "", customerDTO.mobile().replace("-", ""), customerDTO.email(), ""),
                new Person(customerDTO.firstname(), customerDTO.prefix(),
                        customerDTO.lastname(), customerDTO.dateOfBirth(),
                        customerDTO.address(), Integer.parseInt(customerDTO.bsNumber()),
                        customerDTO.bankAccount().trim()));
    }

    /**
     * validates a new customer and, if valid, stores it
     * with a salted password digest
     * 
     * @param customerDTO
     * @return List<String> with rejection errors, or the key of the created customer
     */
    public List<String> register(CustomerDTO customerDTO) {
        List<String> error = check(customerDTO);
        if (printit)
            System.out.println("UserService.register says list of registered users is");
        for (Customer customer : customerService.retrieveAllCustomers()) {
            if (printit)
                System.out.println(customer.getUser().getUsername());
            // Comparison is exact and case-sensitive, so "Alice" and "alice" count as different
            // usernames; each clash adds its message once per matching customer.
            if (customerDTO.username().equals(customer.getUser().getUsername()))
                error.add("This username is already taken");
            if (customerDTO.email().equals(customer.getUser().getEmail()))
                error.add("This email address is already taken");
        }
        // The trailing summary line marks a failed registration; on success the list instead holds
        // exactly one element, the new key as text.
        if (error.size() > 0) {
            error.add("there definitely are some errors");
            return error;
        }
        // The digest replaces the plain password before storage, and the salt is saved with it so
        // authenticate can recompute the digest.
        Customer customer = fromDTOToCustomer(customerDTO);
        String salt = generateSalt();
        String password = generateDigest(customer.getUser().getPassword(), salt);
        customer.getUser().setPassword(password);
        customer.getUser().setSalt(salt);
        error.add("" + customerService.createCustomer(customer));
        return error;
    }

    // helper functions for registration
    private List<String> check(CustomerDTO customer) {
        // Collects a message for every failing rule rather than stopping at the first. The helpers
        // return true when a value is invalid, except checkBSN and checkIBAN, which return true
        // when it is valid, hence the negations on those two calls.
        List<String> error = new ArrayList<>();
        // The address arrives as one string with fields separated by "|": street, house number,
        // zipcode and city, e.g. "Main Street|12|1234AB|Utrecht"; any other field count yields a
        // single address error.
        String[] addressComponents = customer.address().split("\\|");
        if (!checkBSN(customer.bsNumber()))
            error.add("Please provide a correct burgerservicenummer (BSN)");
        if (!checkIBAN(customer.bankAccount().trim()))
            error.add("Please provide a correct IBAN number");
        if (checkUserName(customer.username()))
            error.add("Username must contain more than two characters");
        if (checkPassword(customer.password()))
            error.add("Password must contain at least eight characters");
        if (checkName(customer.firstname()))
            error.add("First name must contain more than two characters");
        if (checkName(customer.lastname()))
            error.add("Last name must contain more than two characters");
        if (checkDate(customer.dateOfBirth())) // format must be  yyyy-mm-dd!
            error.add("Please format your date of birth as yyyy-mm-dd");
        // Example: "06-12345678" becomes "0612345678", which passes as "06" followed by eight
        // digits.
        if (checkMobile(customer.mobile().replace("-", "")))
            error.add("Please provide a correct mobile phone number");
        if (addressComponents.length == 4) {
            if (checkName(addressComponents[0]))
                error.add("Please provide a correct street name");
            if (checkHouseNumber(addressComponents[1]))
                error.add("Please provide a correct house number");
            if (checkZipcode(addressComponents[2].trim()))
                error.add("Please provide a correct zipcode");
            if (checkName(addressComponents[3]))
                error.add("Please provide a correct city name");
        } else
            error.add("Please fill in your address fields");
        return error;
    }

    private boolean checkHouseNumber(String string) {
        return (!string.matches("\\d+"));
    }

    private boolean checkZipcode(String string) {
        // Four digits then two uppercase letters, e.g. "1234AB"; lowercase letters or an inner
        // space fail.
        return (!string.matches("^\\d{4}[A-Z]{2}$"));
    }

    /**
     * The regex only ensures three numeric groups; the range test clears the error for year
     * 1901-2009, month 1-12 and day 1-31. The later rules run in order, each overriding the last:
     * day 31 is rejected for April, June, September and November, any February day past 28 is
     * rejected, then the leap-year steps restore 29 February. Example 2000-02-29: rejected as past
     * 28, restored as divisible by 4, rejected as divisible by 100, restored as divisible by 400.
     */
    private boolean checkDate(String string) {
        if (!string.matches("^\\d{1,4}-\\d{1,2}-\\d{1,2}$"))
            return true;
        String[] date = string.split("-");
        boolean isWrong = true;
        int year = Integer.parseInt(date[0]);
        int month = Integer.parseInt(date[1]);
        int day = Integer.parseInt(date[2]);
        if (year > 1900 && year < 2010 && month >= 1 && month <= 12 && day >= 1 && day <= 31)
            isWrong = false;
        if ((month == 4 || month == 6 || month == 9 || month == 11) && day == 31)
            isWrong = true;
        if (month == 2 && day > 28)
            isWrong = true;
        if (month == 2 && day == 29 && year % 4 == 0)
            isWrong = false;
        if (month == 2 && day == 29 && year % 100 == 0)
            isWrong = true;
        if (month == 2 && day == 29 && year % 400 == 0)
            isWrong = false;
        return isWrong;
    }

    private boolean checkMobile(String string) {
        return (!string.matches("^(06)(\\d{8})$"));
    }

    /**
     * The mod-97 check: the first four characters move to the end, each character is replaced by
     * its numeric value (digits stay, letters A-Z become 10-35, so "N" gives 23), and the
     * resulting decimal string, read as a BigInteger, must leave remainder 1 modulo 97. Only the
     * 18-character layout of two letters, two digits, four word characters and ten digits is
     * accepted.
     */
    private boolean checkIBAN(String string) {
        // check lengths of country + check digit and bank + account numbers
        if (!string.matches("^[A-Z]{2}\\d{2}\\w{4}\\d{10}$") || string.length() != 18)
            return false;
        String displace = string.substring(4, string.length()) + string.substring(0, 4);
        char[] displaceChars = displace.toCharArray();
        String assembled = "";
        for (int i = 0; i < displaceChars.length; i++) {
            assembled += Character.getNumericValue(displaceChars[i]);
        }
        BigInteger assembledNumber = new BigInteger(assembled);
        BigInteger divisor = new BigInteger("97");
        if (printit)
            System.out.println(assembledNumber.divideAndRemainder(divisor)[1]);
        return assembledNumber.divideAndRemainder(divisor)[1].equals(BigInteger.ONE);
    }

    private boolean checkName(String string) {
        // Letters, digits, underscore and whitespace only, with at least three characters; an
        // empty string fails.
        return (!string.matches("^[\\w\\s]*$") || string.length() < 3);
    }

    private boolean checkUserName(String string) {
        return (!string.matches("^[\\w]*$") || string.length() < 3);
    }

    private boolean checkPassword(String string) {
        // (?s) lets the dot match line breaks, so any whitespace or backslash anywhere in the
        // password rejects it, as does a length under eight.
        return (string.matches("(?s).*[\\s\\\\].*") || string.length() < 8);
    }

    /**
     * Eleven test: the first eight digits are weighted 9 down to 2, the ninth is subtracted, and
     * the total must be divisible by 11. Example "111222333": 9+8+7+12+10+8+9+6 = 69, minus 3
     * gives 66, which is 6 times 11, so it is valid.
     */
    private boolean checkBSN(String BSNstring) {
        if (BSNstring.length() != 9)
            return false;
        char[] BSNchars = BSNstring.toCharArray();
        int eleventest = 0;
        for (int i = 0; i < 8; i++) {
            eleventest += (9 - i) * Character.digit(BSNchars[i], 10);
        }
        eleventest -= Character.digit(BSNchars[8], 10);
        return (eleventest % 11 == 0);
    }
}
