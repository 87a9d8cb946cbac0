package com.jalrafen.coffee_automatization.model.iikocard;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * What a program will add to a wallet once the order is paid.
 */
@JsonObject
public class FutureRefill {

    @JsonField(name = "name")
    String name;

    @JsonField(name = "sum")
    double sum;

    @JsonField(name = "programType")
    int programType;

    public String getName() {
        return name;
    }

    public double getSum() {
        return sum;
    }

    public int getProgramType() {
        return programType;
    }

    public String programTypeStr() {
        return ProgramType.toStr(programType);
    }
}
