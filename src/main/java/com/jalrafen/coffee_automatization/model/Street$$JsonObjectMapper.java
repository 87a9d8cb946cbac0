/*
 * Reads and writes Street objects as JSON through the LoganSquare JsonMapper API, using a Jackson
 * streaming parser and generator. Parsing walks the object's fields and hands "address" and
 * "coordinates" to the Address and Coordinates mappers. Serializing writes those two fields the
 * same way and leaves out any that are null.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Street$$JsonObjectMapper extends JsonMapper<Street> {
  @Override
  public Street parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static Street _parse(JsonParser jsonParser) throws IOException {
    Street object = new Street();
    // A parser that has not started yet has no current token, so it is advanced once onto the
    // first token.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any value that is not an object, JSON null included, is skipped and yields null instead of a
    // Street.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(object, fieldName, jsonParser);
      // After each field, skipChildren passes over any nested object or array that an unrecognized
      // key left unread.
      jsonParser.skipChildren();
    }
    return object;
  }

  public static void parseField(Street object, String fieldName, JsonParser jsonParser) throws IOException {
    if ("address".equals(fieldName)) {
      object.setAddress(Address$$JsonObjectMapper._parse(jsonParser));
    } else if ("coordinates".equals(fieldName)) {
      object.setCoordinates(Coordinates$$JsonObjectMapper._parse(jsonParser));
    }
  }

  @Override
  public void serialize(Street object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(Street object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getAddress() != null) {
      jsonGenerator.writeFieldName("address");
      Address$$JsonObjectMapper._serialize(object.getAddress(), jsonGenerator, true);
    }
    if (object.getCoordinates() != null) {
      jsonGenerator.writeFieldName("coordinates");
      Coordinates$$JsonObjectMapper._serialize(object.getCoordinates(), jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
