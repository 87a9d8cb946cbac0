/*
 * Maps a Product to and from JSON using the LoganSquare JsonMapper contract on a Jackson streaming
 * parser and generator. Parsing walks one object's fields in turn and hands each value to
 * parseField, which fills the matching Product setter. Nested values are passed to the
 * GroupModifier, Price, Restriction and SingleModifier mappers. Serializing writes scalar fields
 * unconditionally and writes list and nested fields only when they are non-null. The
 * needToOpenProductPage and subscription flags have no JSON key here, so they are neither read nor
 * written.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The instance methods only forward to static counterparts, so other mappers can parse or write a
 * Product inside their own stream without an instance of this class.
 */
public final class Product$$JsonObjectMapper extends JsonMapper<Product> {
  @Override
  public Product parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  /**
   * The parser can be at any position: a fresh parser has no current token yet, while a nested
   * call starts on the value token of an enclosing field.
   */
  public static Product _parse(JsonParser jsonParser) throws IOException {
    Product instance = new Product();
    // A parser that has not been advanced reports null here, so one step is taken to reach the
    // first token.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any value other than an object, including a JSON null, is skipped whole and yields null
    // rather than an empty Product.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass reads a field name, moves to its value, and parses that value, until the closing
    // brace is reached.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // After a scalar this does nothing, but for an unknown field holding an object or array it
      // skips the whole structure, so the loop resumes at the next field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  /**
   * Called with the parser already on the field's value token. Unknown names match no branch and
   * are ignored, leaving the value for the caller's skipChildren.
   */
  public static void parseField(Product instance, String fieldName, JsonParser jsonParser) throws IOException {
    {
      if ("carbohydrate".equals(fieldName)) {
        // Jackson's getValueAsDouble gives 0.0 for null or non-numeric values, so a missing or
        // null number becomes zero rather than failing.
        instance.setCarbohydrate(jsonParser.getValueAsDouble());
      } else if ("description".equals(fieldName)) {
        // A JSON null or a non-scalar value gives the null default passed here.
        instance.setDescription(jsonParser.getValueAsString(null));
      } else if ("energy".equals(fieldName)) {
        instance.setEnergy(jsonParser.getValueAsDouble());
      } else if ("fat".equals(fieldName)) {
        instance.setFat(jsonParser.getValueAsDouble());
      } else if ("fiber".equals(fieldName)) {
        instance.setFiber(jsonParser.getValueAsDouble());
      } else if ("group_modifiers".equals(fieldName)) {
        
        // Only a real array builds a list. Any other token, such as null, sets the field to null,
        // so a null list after parsing means the key held no array.
        if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
          ArrayList<GroupModifier> list = new ArrayList<GroupModifier>();
          while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
            GroupModifier _item;
            
            // Each array element is parsed as a full object, and elements that are not objects
            // come back null and are dropped below, so [null, {...}] yields a one-item list.
            _item = GroupModifier$$JsonObjectMapper._parse(jsonParser);
            if (_item != null) {
              list.add(_item);
            }
          }
          instance.setGroupModifiers(list);
        } else {
          instance.setGroupModifiers(null);
        }
      } else if ("id".equals(fieldName)) {
        instance.setId(jsonParser.getValueAsString(null));
      } else if ("kal".equals(fieldName)) {
        instance.setKal(jsonParser.getValueAsDouble());
      } else if ("order".equals(fieldName)) {
        // getValueAsInt also defaults to 0, and it truncates fractional numbers, for example 2.7
        // becomes 2.
        instance.setOrder(jsonParser.getValueAsInt());
      } else if ("pic".equals(fieldName)) {
        instance.setPic(jsonParser.getValueAsString(null));
      } else if ("pic_background".equals(fieldName)) {
        instance.setPic_background(jsonParser.getValueAsString(null));
      } else if ("pic_resize".equals(fieldName)) {
        instance.setPic_resize(jsonParser.getValueAsInt());
      } else if ("pics".equals(fieldName)) {
        
        if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
          ArrayList<String> list = new ArrayList<String>();
          while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
            String _item;
            
            // Null entries and non-scalar entries return null and are left out, so ["a", null]
            // becomes ["a"].
            _item = jsonParser.getValueAsString(null);
            if (_item != null) {
              list.add(_item);
            }
          }
          instance.setPics(list);
        } else {
          instance.setPics(null);
        }
      } else if ("points".equals(fieldName)) {
        instance.setPoints(jsonParser.getValueAsInt());
      } else if ("price".equals(fieldName)) {
        instance.setPrice(jsonParser.getValueAsDouble());
      } else if ("prices".equals(fieldName)) {
        
        if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
          ArrayList<Price> list = new ArrayList<Price>();
          while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
            Price _item;
            
            _item = Price$$JsonObjectMapper._parse(jsonParser);
            if (_item != null) {
              list.add(_item);
            }
          }
          instance.setPrices(list);
        } else {
          instance.setPrices(null);
        }
      } else if ("restrictions".equals(fieldName)) {
        // Passing the value token straight to the nested parser means a null "restrictions" value
        // yields a null Restriction.
        instance.setRestrictions(Restriction$$JsonObjectMapper._parse(jsonParser));
      } else if ("single_modifiers".equals(fieldName)) {
        
        if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
          ArrayList<SingleModifier> list = new ArrayList<SingleModifier>();
          while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
            SingleModifier _item;
            
            _item = SingleModifier$$JsonObjectMapper._parse(jsonParser);
            if (_item != null) {
              list.add(_item);
            }
          }
          instance.setSingleModifiers(list);
        } else {
          instance.setSingleModifiers(null);
        }
      } else if ("title".equals(fieldName)) {
        instance.setTitle(jsonParser.getValueAsString(null));
      } else if ("volume".equals(fieldName)) {
        instance.setVolume(jsonParser.getValueAsDouble());
      } else if ("weight".equals(fieldName)) {
        instance.setWeight(jsonParser.getValueAsDouble());
      }
    }
  }

  @Override
  public void serialize(Product object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  /**
   * With writeStartAndEnd false, only the fields are written, so a caller can place them inside an
   * object it has already opened.
   */
  public static void _serialize(Product object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    
    // Keys are written in the same alphabetical order that parseField checks, and each key matches
    // its parse branch, so output parses back into the same values for the mapped fields.
    jsonGenerator.writeNumberField("carbohydrate", object.getCarbohydrate());
    // Jackson writes a null String as a JSON null, so null text fields still appear with a null
    // value.
    jsonGenerator.writeStringField("description", object.getDescription());
    // getEnergy falls back to kal when energy is zero, so a product with only kal set writes that
    // value under both "energy" and "kal".
    jsonGenerator.writeNumberField("energy", object.getEnergy());
    jsonGenerator.writeNumberField("fat", object.getFat());
    jsonGenerator.writeNumberField("fiber", object.getFiber());
    // A null list leaves the key out entirely, and on parsing a missing key leaves the Product's
    // field untouched.
    List<GroupModifier> lslist = object.getGroupModifiers();
    if (lslist != null) {
      jsonGenerator.writeFieldName("group_modifiers");
      jsonGenerator.writeStartArray();
      for (GroupModifier lslistItem : lslist) {
        // Null elements are skipped so each nested serializer gets an object, and the array simply
        // comes out shorter.
        if (lslistItem != null) {
          GroupModifier$$JsonObjectMapper._serialize(lslistItem, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    
    jsonGenerator.writeStringField("id", object.getId());
    jsonGenerator.writeNumberField("kal", object.getKal());
    jsonGenerator.writeNumberField("order", object.getOrder());
    jsonGenerator.writeStringField("pic", object.getPic());
    jsonGenerator.writeStringField("pic_background", object.getPic_background());
    jsonGenerator.writeNumberField("pic_resize", object.getPic_resize());
    List<String> lslist1 = object.getPics();
    if (lslist1 != null) {
      jsonGenerator.writeFieldName("pics");
      jsonGenerator.writeStartArray();
      for (String lslistItem1 : lslist1) {
        // Strings are written without a null check, so a null entry appears as a JSON null, which
        // the parser then drops.
        jsonGenerator.writeString(lslistItem1);
      }
      jsonGenerator.writeEndArray();
    }
    
    jsonGenerator.writeNumberField("points", object.getPoints());
    jsonGenerator.writeNumberField("price", object.getPrice());
    List<Price> lslist2 = object.getPrices();
    if (lslist2 != null) {
      jsonGenerator.writeFieldName("prices");
      jsonGenerator.writeStartArray();
      for (Price lslistItem2 : lslist2) {
        if (lslistItem2 != null) {
          Price$$JsonObjectMapper._serialize(lslistItem2, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    
    // The key is written only when a Restriction exists, and the nested call opens and closes its
    // own object.
    if (object.getRestrictions() != null) {
      jsonGenerator.writeFieldName("restrictions");
      Restriction$$JsonObjectMapper._serialize(object.getRestrictions(), jsonGenerator, true);
    }
    
    List<SingleModifier> lslist3 = object.getSingleModifiers();
    if (lslist3 != null) {
      jsonGenerator.writeFieldName("single_modifiers");
      jsonGenerator.writeStartArray();
      for (SingleModifier lslistItem3 : lslist3) {
        if (lslistItem3 != null) {
          SingleModifier$$JsonObjectMapper._serialize(lslistItem3, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    
    jsonGenerator.writeStringField("title", object.getTitle());
    jsonGenerator.writeNumberField("volume", object.getVolume());
    jsonGenerator.writeNumberField("weight", object.getWeight());
    // Closes only what this call opened, matching the check at the start.
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
