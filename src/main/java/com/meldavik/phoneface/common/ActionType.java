/*
 * Lists the face actions a detector checks, including a plain front pose.
 */
package com.meldavik.phoneface.common;

enum ActionType {
    FRONT,
    BLINK,
    OPEN_MOUTH,
    SHAKE_HEAD,
    NOD
}
