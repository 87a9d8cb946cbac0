/*
 * Converts City objects to and from JSON with streaming Jackson calls, mapping the city and id
 * keys to the matching properties. _parse walks the object field by field through parseField.
 * _serialize writes both keys and can wrap them in object braces.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class City$$JsonObjectMapper extends JsonMapper<City> {

  @Override
  public City parse(JsonParser jp) throws IOException {
    return _parse(jp);
  }

  public static City _parse(JsonParser jp) throws IOException {
    City object = new City();
    if (jp.getCurrentToken() == null) {
      jp.nextToken();
    }
    // Any non-object input is skipped and gives null.
    if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
      jp.skipChildren();
      return null;
    }
    while (jp.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jp.getCurrentName();
      jp.nextToken();
      parseField(object, fieldName, jp);
      // Moves past the nested value of an unread key, so the loop resumes at the next field name.
      jp.skipChildren();
    }
    return object;
  }

  /**
   * Keys other than city and id are ignored.
   */
  public static void parseField(City object, String fieldName, JsonParser jp) throws IOException {
    if ("city".equals(fieldName)) {
      object.setCity(jp.getValueAsString(null));
    } else if ("id".equals(fieldName)) {
      object.setId(jp.getValueAsString(null));
    }
  }

  @Override
  public void serialize(City object, JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jgen, writeStartAndEnd);
  }

  /**
   * Passing false lets a caller write these two fields into an object it has already opened.
   */
  public static void _serialize(City object, JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jgen.writeStartObject();
    }
    jgen.writeStringField("city", object.getCity());
    jgen.writeStringField("id", object.getId());
    if (writeStartAndEnd) {
      jgen.writeEndObject();
    }
  }
}
