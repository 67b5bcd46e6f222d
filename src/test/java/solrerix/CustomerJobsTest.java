/*
 * Integration tests that run against the full Spring context and its database, covering
 * registration, login, tokens and customer storage. Every username gets System.nanoTime appended,
 * so rows left by earlier runs cause no clash. On success, register returns a list whose single
 * element is the new id as text; otherwise the list holds one error message per failed check. The
 * helpers valid and register build on that contract.
 */
package solrerix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import solrerix.dao.BankPolicyDAO;
import solrerix.dto.CustomerDTO;
import solrerix.model.classes.Customer;
import solrerix.model.classes.Person;
import solrerix.service.AssetService;
import solrerix.service.CustomerService;
import solrerix.service.UserService;

@SpringBootTest
class CustomerJobsTest {

    @Autowired
    UserService userService;
    @Autowired
    CustomerService customerService;
    @Autowired
    AssetService assetService;
    @Autowired
    BankPolicyDAO bankPolicyDAO;

    /** A valid customer with a name of its own, so that the tests need no empty database. */
    static CustomerDTO valid(String name) {
        // Uses a birth date in yyyy-mm-dd form, which register accepts.
        return valid(name, "1990-05-17");
    }

    static CustomerDTO valid(String name, String dateOfBirth) {
        // Every field holds a value that register accepts. The email is built from the name, so it
        // differs per customer as well.
        return new CustomerDTO(name, "geheim123", "Anna", "van", "Dijk", dateOfBirth,
                "Kerkstraat|12|1234AB|Utrecht", "111222333", "NL91ABNA0417164300", "06-12345678", name + "@example.nl");
    }

    /**
     * Appends nanoTime, so two calls with the same base still give distinct usernames. A refused
     * registration returns an error message as element 0, and parseInt then throws
     * NumberFormatException.
     */
    static int register(UserService userService, String name) {
        return Integer.parseInt(userService.register(valid(name + System.nanoTime())).get(0));
    }

    @Test
    void registerStoresAValidCustomerWithStartCapitalAndRefusesBadInput() {
        CustomerDTO dto = valid("anna" + System.nanoTime());
        List<String> result = userService.register(dto);
        // Exactly one element on success: the id.
        assertEquals(1, result.size());
        int id = Integer.parseInt(result.get(0));
        Customer stored = customerService.retrieveCustomerById(id);
        assertEquals(64, stored.getUser().getPassword().length());
        assertFalse(stored.getUser().getPassword().contains("geheim123"));
        // The new customer's euro line, coin 0, must equal the start capital of the most recent
        // bank policy.
        assertEquals(bankPolicyDAO.getMostRecentBankPolicy().startCapitalOfCustomer(),
                assetService.retrieveOneOf(id, 0).numberOfCoins());

        // Count taken before the invalid registrations, to show at the end that none of them
        // stored a row.
        int count = customerService.retrieveAllCustomers().size();
        // Each bad field adds its own message, all gathered in one list rather than stopping at
        // the first. February 30 fails the date check even though it is in yyyy-mm-dd form.
        List<String> errors = userService.register(new CustomerDTO("cees" + System.nanoTime(), "geheim123", "Cees", "",
                "Bakker", "1985-02-30", "Laan|x|12AB|Ede", "123456789", "NL00ABNA0417164300", "0512345678", "c@x.nl"));
        assertTrue(errors.containsAll(List.of("Please provide a correct burgerservicenummer (BSN)",
                "Please provide a correct IBAN number", "Please format your date of birth as yyyy-mm-dd",
                "Please provide a correct mobile phone number", "Please provide a correct house number",
                "Please provide a correct zipcode")), errors.toString());
        // A real date in another layout is refused too.
        assertTrue(userService.register(valid("dora" + System.nanoTime(), "17/05/1990"))
                .contains("Please format your date of birth as yyyy-mm-dd"));
        assertEquals(count, customerService.retrieveAllCustomers().size());
        // Registering the same DTO again fails on the taken username.
        assertTrue(userService.register(dto).contains("This username is already taken"));
    }

    @Test
    void authenticateGivesIdAndTokenOrAnErrorCode() {
        String name = "bert" + System.nanoTime();
        int id = Integer.parseInt(userService.register(valid(name)).get(0));
        // Element 0 is the id as text and element 1 a token on success.
        String[] answer = userService.authenticate(name, "geheim123");
        assertEquals("" + id, answer[0]);
        assertTrue(answer[1].matches(UserService.REGEX_TOKEN));
        // Errors come in element 0: -8 for a known name with a wrong password, -9 for an unknown
        // name.
        assertEquals("-8", userService.authenticate(name, "geheim124")[0]);
        assertEquals("-9", userService.authenticate(name + "x", "geheim123")[0]);
        // admin logs in with the password from system property solrerix.admin.password and gets id
        // 0. An empty password for admin gives -9, the unknown-name code, not -8.
        assertEquals("0", userService.authenticate("admin", System.getProperty("solrerix.admin.password"))[0]);
        assertEquals("-9", userService.authenticate("admin", "")[0]);
    }

    @Test
    void decodeTokenAcceptsOnlyTheUntouchedTokenOfItsOwnId() {
        // The token is tied to id 42: it fails for 43, and any text that isn't a token fails as
        // well.
        String token = userService.generateToken(42);
        assertEquals("Token is valid", userService.decodeToken(42, token));
        assertTrue(userService.decodeToken(43, token).startsWith("Error"));
        assertTrue(userService.decodeToken(42, "no token").startsWith("Error"));
        // Swaps the second-to-last character for B if it is A, else for A, so exactly one
        // character always differs and decodeToken must reject the result.
        int last = token.length() - 2;
        String tampered = token.substring(0, last) + (token.charAt(last) == 'A' ? 'B' : 'A') + token.substring(last + 1);
        assertTrue(userService.decodeToken(42, tampered).startsWith("Error"));
    }

    @Test
    void customersAreRetrievedUpdatedAndDeleted() {
        int id = register(userService, "cora");
        Customer customer = customerService.retrieveCustomerById(id);
        String name = customer.getUser().getUsername();
        assertEquals(id, customerService.retrieveCustomerByName(name).getUser().getId());
        assertTrue(customerService.retrieveAllCustomers().stream().anyMatch(c -> c.getUser().getId() == id));

        Person person = customer.getPerson();
        // Person is immutable, so the customer is rebuilt with only the last name changed, and
        // updateCustomer stores that for the existing id.
        customerService.updateCustomer(new Customer(customer.getUser(), new Person(person.getFirstname(),
                person.getPrefix(), "Berg", person.getDateOfBirth(), person.getAddress(), person.getBsNumber(),
                person.getBankAccount())));
        assertEquals("Berg", customerService.retrieveCustomerById(id).getPerson().getLastname());

        // A customer built from a DTO but never stored: updateCustomer inserts it and returns it
        // with its new id, which the name lookup confirms.
        Customer unsaved = userService.fromDTOToCustomer(valid("eva" + System.nanoTime()));
        int newId = customerService.updateCustomer(unsaved).getUser().getId();
        assertEquals(newId, customerService.retrieveCustomerByName(unsaved.getUser().getUsername()).getUser().getId());

        // Delete returns true once; after that the lookup gives null and a second delete returns
        // false.
        assertTrue(customerService.deleteCustomerById(id));
        assertNull(customerService.retrieveCustomerById(id));
        assertFalse(customerService.deleteCustomerById(id));
    }
}
