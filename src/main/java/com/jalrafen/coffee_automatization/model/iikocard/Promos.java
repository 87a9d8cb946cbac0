/*
 * Groups the loyalty results of a checked-in order as LoganSquare maps them: three lists of
 * ProgramResult, AvailablePayment and FutureRefill entries, plus two totals. The lists start
 * empty, but their getters return the fields as they stand, so a JSON null reaches callers as
 * null.
 */
package com.jalrafen.coffee_automatization.model.iikocard;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loyalty results for a checked-in order: discounts, wallets that may pay it, future refills, and
 * the bonuses and pieces it earns.
 */
@JsonObject
public class Promos {

    @JsonField(name = "programResults")
    List<ProgramResult> programResults = new ArrayList<>();

    @JsonField(name = "availablePayments")
    List<AvailablePayment> availablePayments = new ArrayList<>();

    @JsonField(name = "futureRefills")
    List<FutureRefill> futureRefills = new ArrayList<>();

    @JsonField(name = "bonuses")
    double bonuses;

    /**
     * A double even though it counts pieces, so whole counts arrive as values like 2.0.
     */
    @JsonField(name = "pieces")
    double pieces;

    public List<ProgramResult> getProgramResults() {
        return programResults;
    }

    public List<AvailablePayment> getAvailablePayments() {
        return availablePayments;
    }

    public List<FutureRefill> getFutureRefills() {
        return futureRefills;
    }

    public double getBonuses() {
        return bonuses;
    }

    public double getPieces() {
        return pieces;
    }
}
