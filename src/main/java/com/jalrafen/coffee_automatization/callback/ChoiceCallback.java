/*
 * Callback that adds or removes a choice identified by its group position.
 */
package com.jalrafen.coffee_automatization.callback;

public interface ChoiceCallback {
    void addChoice(int groupPosition);
    void removeChoice(int groupPosition);
}
