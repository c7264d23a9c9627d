/*
 * Stand-in for the private base library com.kcode.lib (not served by any registry):
 * one backend answer as handed to a presenter.
 */
package com.kcode.lib.bean;

/**
 * The envelope {"code":{"error":..,"msg":..},"data":..} of an answer, with the api tag the request
 * was sent under. error "00000" means success.
 */
public class ResponseBean<T> {

    private final CodeBean code;
    private final T data;
    private final String api;

    public ResponseBean(CodeBean code, T data, String api) {
        this.code = code;
        this.data = data;
        this.api = api;
    }

    public CodeBean getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public String getApi() {
        return api;
    }

    public static class CodeBean {
        private String error;
        private String msg;

        public CodeBean(String error, String msg) {
            this.error = error;
            this.msg = msg;
        }

        public String getError() {
            return error;
        }

        public String getMsg() {
            return msg;
        }
    }
}
