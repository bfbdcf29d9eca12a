/*
 * Holds a response as resp and msg strings plus a nested Params object carrying sn. Unlike the
 * request bean, neither class implements Serializable.
 */
package com.melvitix.domain;

public class UnionPayResBean {
    String resp;
    String msg;
    Params params;

    //成员类
    public static class Params {
        String sn;

        public String getSn() {
            return sn;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }
    }

    public String getMsg() {
        return msg;
    }

    public String getResp() {
        return resp;
    }

    /**
     * Returns null until setParams runs, so callers must check it before calling getSn.
     */
    public Params getParams() {
        return params;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    public void setResp(String resp) {
        this.resp = resp;
    }



}
