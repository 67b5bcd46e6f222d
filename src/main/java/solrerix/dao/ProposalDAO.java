/*
 * Contract for proposal storage: create returns an int, plus lookup, deletion and listings.
 */
package solrerix.dao;

import java.util.List;

import solrerix.model.records.Proposal;

public interface ProposalDAO {
    int create(Proposal proposal);

    Proposal retrieve(int id);

    void delete(int id);

    List<Proposal> retrieveAll();

    List<Proposal> retrieveAllOf(int id);
}
