/*
 * Orders faces by the degree that matches one action type: eye for BLINK, mouth for OPEN_MOUTH,
 * yaw for SHAKE_HEAD and pitch for NOD. The type is mutable instance state that defaults to BLINK,
 * so a single instance serves several actions by being retargeted before each use.
 */
package com.meldavik.phoneface.common;

import com.meldavik.face.model.Face;

import java.util.Comparator;

/**
 * @description 动作角度比较器
 */
class ActionDegreeComparator implements Comparator<Face> {
    private ActionType actionType = ActionType.BLINK;

    public int compareDegrees(Face a, Face b) {
        int result = 0;
        // FRONT has no case, so it compares every pair as equal (0).
        switch (actionType) {
            case BLINK:
                result = a.getEyeDegree() - b.getEyeDegree();
                break;

            case OPEN_MOUTH:
                result = a.getMouthDegree() - b.getMouthDegree();
                break;

            case SHAKE_HEAD:
                result = a.getYawDegree() - b.getYawDegree();
                break;

            case NOD:
                result = a.getPitchDegree() - b.getPitchDegree();
                break;
        }
        return result;
    }

    /**
     * Changes and returns this same instance, so the new type applies to every later comparison
     * made through it.
     */
    public Comparator<Face> withActionType(ActionType type) {
        actionType = type;
        return this;
    }

    @Override
    public int compare(Face a, Face b) {
        return this.compareDegrees(a, b);
    }
}
