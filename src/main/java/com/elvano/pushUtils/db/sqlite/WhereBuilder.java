/*
 * Holds one condition's text and its bound value.
 */
package com.elvano.pushUtils.db.sqlite;

/**
 * One condition, column op ?, whose value is bound as a parameter.
 */
public class WhereBuilder {
    private final String clause;
    private final String value;

    /**
     * b("game_id", "=", 5) gives clause "game_id = ?" and args ["5"]; column and op enter the SQL
     * text as given, and a null value becomes "null".
     */
    private WhereBuilder(String column, String op, Object value) {
        this.clause = column + " " + op + " ?";
        this.value = String.valueOf(value);
    }

    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder(column, op, value);
    }

    public String getClause() {
        return clause;
    }

    public String[] getArgs() {
        return new String[]{value};
    }
}
