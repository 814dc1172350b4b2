/*
 * Stand-in for Cocos Creator's JavaScript bridge (com.cocos.lib.CocosJavascriptJavaBridge). The game
 * engine that would run the JavaScript is not part of this app: each statement is printed on standard
 * output as "[js] <statement>" and kept in memory for whoever runs the app.
 */
package com.cocos.lib;

import java.util.ArrayList;
import java.util.List;

public class CocosJavascriptJavaBridge {

    private static final List<String> STATEMENTS = new ArrayList<>();

    public static void evalString(String statement) {
        System.out.println("[js] " + statement);
        synchronized (STATEMENTS) {
            STATEMENTS.add(statement);
        }
    }

    /**
     * A copy of every statement evaluated so far, oldest first.
     */
    public static List<String> getEvaluatedStatements() {
        synchronized (STATEMENTS) {
            return new ArrayList<>(STATEMENTS);
        }
    }
}
