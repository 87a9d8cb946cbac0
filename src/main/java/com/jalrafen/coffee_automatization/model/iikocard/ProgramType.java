package com.jalrafen.coffee_automatization.model.iikocard;

/**
 * The unit of an iiko card program: 0 money ("р.", which the adapters replace by the company
 * currency), 1 bonus points, 2 pieces.
 */
final class ProgramType {

    static final int MONEY = 0;
    static final int BONUS = 1;
    static final int PIECES = 2;

    private ProgramType() {
    }

    static String toStr(int programType) {
        switch (programType) {
            case BONUS:
                return "баллов";
            case PIECES:
                return "шт.";
            case MONEY:
            default:
                return "р.";
        }
    }
}
