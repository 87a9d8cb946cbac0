// Stand-in for AWS Pinpoint's JSONSerializable (service SDK not run here): an object that turns itself into JSON.
package com.amazonaws.mobileconnectors.pinpoint.internal.core.util;

import org.json.JSONObject;

public interface JSONSerializable {

    JSONObject toJSONObject();
}
