/*
 * A list that is filled at construction with four '#'-joined string entries, kept in insertion
 * order.
 */
package com.ixdario.appsdk.task;

import java.util.ArrayList;

class ProcessTask$1 extends ArrayList<String> {

    ProcessTask$1() {
        this.add("001A#3333");
        this.add("004A#01AA");
        this.add("004A#01AD");
        this.add("004A#01A0");
    }
}
