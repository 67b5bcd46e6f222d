/*
 * Registration input with every field as text, including bsNumber, which Person holds as an int.
 */
package solrerix.dto;

public record CustomerDTO(String username, String password, String firstname, String prefix, String lastname,
        String dateOfBirth, String address, String bsNumber, String bankAccount, String mobile, String email) {
}
