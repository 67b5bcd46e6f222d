/*
 * Starts the Spring Boot application and holds a shared table saying which named classes print
 * trace output. The static block puts all seven names in with false before main runs, so tracing
 * stays off unless an entry is changed.
 */
package solrerix;

import java.util.HashMap;
import java.util.Map;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class myApplication {

    /**
     * Per class name: whether that class prints its trace lines.
     */
    public static final Map<String, Boolean> PRINT_IT = new HashMap<>();

    static {
        // A class name missing from this list gets null from PRINT_IT.get, not false.
        for (String name : new String[] { "JdbcAssetDAO", "CoinService", "CustomerService", "TransactionService",
                "TriggerService", "HistoryService", "UserService" }) {
            PRINT_IT.put(name, false);
        }
    }

    public static void main(String[] args) {
        SpringApplication.run(myApplication.class, args);
    }
}
