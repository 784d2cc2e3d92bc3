/*
 * Built with setters and sent as a report. Gson writes each enum by its constant's name, so the
 * flag goes out as ad, avatar, pornographic or reactionary, and objectType can only be "topic".
 */
package cn.peltevan.gulu.gquan.model;

/**
 * Body of POST /1.2/reports: {"objectId":"12","flag":"ad","objectType":"topic"}.
 */
public class ReportPostInfo {
    private String objectId;
    private flagEnum flag;
    private ObjectTypeEnum objectType;

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setFlag(flagEnum flag) {
        this.flag = flag;
    }

    public void setObjectType(ObjectTypeEnum objectType) {
        this.objectType = objectType;
    }

    public enum flagEnum {
        ad,
        avatar,
        pornographic,
        reactionary
    }

    public enum ObjectTypeEnum {
        topic
    }
}
