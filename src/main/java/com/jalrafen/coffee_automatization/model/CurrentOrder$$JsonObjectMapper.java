/*
 * Converts CurrentOrder objects to and from JSON with streaming Jackson calls, using snake_case
 * keys such as venue_id and total_sum. Parsing reads the object token by token and sends each key
 * to parseField. parseField sets scalar properties directly and hands the client, the payment and
 * the three item arrays to the Client, Payment and CurrentOrderItem mappers. Serializing writes
 * the keys in a fixed alphabetical order, nesting the same mappers. It leaves out the client, the
 * payment and any item list that is null.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class CurrentOrder$$JsonObjectMapper extends JsonMapper<CurrentOrder> {

  @Override
  public CurrentOrder parse(JsonParser jp) throws IOException {
    return _parse(jp);
  }

  public static CurrentOrder _parse(JsonParser jp) throws IOException {
    CurrentOrder object = new CurrentOrder();
    // Moves a parser that has not been started onto its first token. Nested calls already start on
    // START_OBJECT.
    if (jp.getCurrentToken() == null) {
      jp.nextToken();
    }
    // Any non-object value is skipped and returned as null. parseField stores that null for client
    // or payment, and the array loops drop it.
    if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
      jp.skipChildren();
      return null;
    }
    while (jp.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jp.getCurrentName();
      jp.nextToken();
      parseField(object, fieldName, jp);
      // If a key's value was not read, this skips it so the next token is a field name. It does
      // nothing for scalars or for values the helpers already read to their end token.
      jp.skipChildren();
    }
    return object;
  }

  /**
   * There is no key for giftsBalance, so parsing leaves it at its default.
   */
  public static void parseField(CurrentOrder object, String fieldName, JsonParser jp) throws IOException {
    if ("client".equals(fieldName)) {
      object.setClient(Client$$JsonObjectMapper._parse(jp));
    } else if ("comment".equals(fieldName)) {
      object.setComment(jp.getValueAsString(null));
    } else if ("coordinates".equals(fieldName)) {
      object.setCoordinates(jp.getValueAsString(null));
    } else if ("delivery_sum".equals(fieldName)) {
      // The delivery_sum key fills the delivery property, and total_sum below fills total.
      object.setDelivery(jp.getValueAsDouble());
    } else if ("device_type".equals(fieldName)) {
      object.setDeviceType(jp.getValueAsInt());
    } else if ("gifts".equals(fieldName)) {
      // Each of the three arrays is rebuilt as a new ArrayList. A non-array value, including JSON
      // null, sets the list to null and replaces the empty list the object started with.
      if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<CurrentOrderItem> collection1 = new ArrayList<CurrentOrderItem>();
        // Entries that parse to null, meaning non-object values, are left out. For example, an
        // array holding one object and one null yields a single item.
        while (jp.nextToken() != JsonToken.END_ARRAY) {
          CurrentOrderItem item1 = CurrentOrderItem$$JsonObjectMapper._parse(jp);
          if(item1 != null) {
            collection1.add(item1);
          }
        }
        object.setGifts(collection1);
      } else {
        object.setGifts(null);
      }
    } else if ("items".equals(fieldName)) {
      if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<CurrentOrderItem> collection1 = new ArrayList<CurrentOrderItem>();
        while (jp.nextToken() != JsonToken.END_ARRAY) {
          CurrentOrderItem item1 = CurrentOrderItem$$JsonObjectMapper._parse(jp);
          if(item1 != null) {
            collection1.add(item1);
          }
        }
        object.setItems(collection1);
      } else {
        object.setItems(null);
      }
    } else if ("order_gifts".equals(fieldName)) {
      if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<CurrentOrderItem> collection1 = new ArrayList<CurrentOrderItem>();
        while (jp.nextToken() != JsonToken.END_ARRAY) {
          CurrentOrderItem item1 = CurrentOrderItem$$JsonObjectMapper._parse(jp);
          if(item1 != null) {
            collection1.add(item1);
          }
        }
        object.setOrderGifts(collection1);
      } else {
        object.setOrderGifts(null);
      }
    } else if ("order_id".equals(fieldName)) {
      object.setOrderID(jp.getValueAsString(null));
    } else if ("payment".equals(fieldName)) {
      object.setPayment(Payment$$JsonObjectMapper._parse(jp));
    } else if ("total_sum".equals(fieldName)) {
      object.setTotal(jp.getValueAsDouble());
    } else if ("venue_id".equals(fieldName)) {
      object.setVenueID(jp.getValueAsString(null));
    }
  }

  @Override
  public void serialize(CurrentOrder object, JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jgen, writeStartAndEnd);
  }

  public static void _serialize(CurrentOrder object, JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jgen.writeStartObject();
    }
    // The client and payment keys are written only when set, so they are absent from the output
    // rather than null.
    if (object.getClient() != null) {
      jgen.writeFieldName("client");
      Client$$JsonObjectMapper._serialize(object.getClient(), jgen, true);
    }
    // String fields are written even when their value is null, and appear as JSON null.
    jgen.writeStringField("comment", object.getComment());
    jgen.writeStringField("coordinates", object.getCoordinates());
    jgen.writeNumberField("delivery_sum", object.getDelivery());
    jgen.writeNumberField("device_type", object.getDeviceType());

    // A CurrentOrder starts with empty lists, so these are written as [] unless a setter stored
    // null. In that case the key is left out entirely.
    List<CurrentOrderItem> lst = object.getGifts();
    if (lst != null) {
      jgen.writeFieldName("gifts");
      jgen.writeStartArray();
      for (CurrentOrderItem item : lst) {
      if (item != null) {
        CurrentOrderItem$$JsonObjectMapper._serialize(item, jgen, true);
      }
      }
      jgen.writeEndArray();
    }

    List<CurrentOrderItem> lst1 = object.getItems();
    if (lst1 != null) {
      jgen.writeFieldName("items");
      jgen.writeStartArray();
      for (CurrentOrderItem item : lst1) {
      if (item != null) {
        CurrentOrderItem$$JsonObjectMapper._serialize(item, jgen, true);
      }
      }
      jgen.writeEndArray();
    }

    List<CurrentOrderItem> lst2 = object.getOrderGifts();
    if (lst2 != null) {
      jgen.writeFieldName("order_gifts");
      jgen.writeStartArray();
      for (CurrentOrderItem item : lst2) {
      if (item != null) {
        CurrentOrderItem$$JsonObjectMapper._serialize(item, jgen, true);
      }
      }
      jgen.writeEndArray();
    }
    jgen.writeStringField("order_id", object.getOrderID());
    if (object.getPayment() != null) {
      jgen.writeFieldName("payment");
      Payment$$JsonObjectMapper._serialize(object.getPayment(), jgen, true);
    }
    jgen.writeNumberField("total_sum", object.getTotal());
    jgen.writeStringField("venue_id", object.getVenueID());
    if (writeStartAndEnd) {
      jgen.writeEndObject();
    }
  }
}
