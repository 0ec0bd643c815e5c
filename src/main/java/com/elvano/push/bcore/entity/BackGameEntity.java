package com.elvano.push.bcore.entity;

import java.util.Map;

/**
 * A result for the game, sent as JSON: {"code":..,"msg":..,"data":{..}}.
 */
public class BackGameEntity {
    private int code;
    private String msg;
    private Map<String, Object> data;

    public BackGameEntity(int code, String msg, Map<String, Object> data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }
}
