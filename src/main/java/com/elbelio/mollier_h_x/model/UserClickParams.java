package com.elbelio.mollier_h_x.model;

import java.io.Serializable;

/**
 * DTO for additional info given by a user click on the graph
 */
public class UserClickParams implements Serializable {

    /**
     * Key under which an instance is passed along as a serializable extra.
     */
    public static final String EXTRA_USER_CLICK_PARAMS = "user.click.params";

    public float temperature;
    public float absHumidity;
}
