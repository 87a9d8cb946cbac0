/*
 * Maps one wallet balance and turns its program type into a unit label through ProgramType.toStr.
 */
package com.jalrafen.coffee_automatization.model.iikocard;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * One wallet balance of the guest (the wallet balance reply's "balances").
 */
@JsonObject
public class Balance {

    @JsonField(name = "name")
    String name;

    @JsonField(name = "balance")
    double balance;

    @JsonField(name = "programType")
    int programType;

    public String getName() {
        return name;
    }

    public double getBalance() {
        return balance;
    }

    public int getProgramType() {
        return programType;
    }

    /**
     * programType 1 gives the bonus-points label and 2 the pieces label; 0 and any unknown value
     * fall through to the money label.
     */
    public String programTypeStr() {
        return ProgramType.toStr(programType);
    }
}
