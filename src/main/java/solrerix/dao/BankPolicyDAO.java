/*
 * Declares storage for bank policies: adding one, listing all of them and picking the most recent.
 */
package solrerix.dao;

import java.util.List;

import solrerix.model.records.BankPolicy;

public interface BankPolicyDAO {
    List<BankPolicy> create(BankPolicy bankPolicy);

    BankPolicy getMostRecentBankPolicy();

    List<BankPolicy> getBankPolicies();
}
