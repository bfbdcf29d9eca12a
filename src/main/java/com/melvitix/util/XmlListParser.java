/*
 * A SAX handler that collects each element with a chosen tag name into a map and returns the maps
 * as a list. Inside a matching element, attributes of it and of every nested element are stored by
 * name, and nested text is stored under its tag name, with later values replacing earlier ones.
 * startDocument creates the list, startElement opens a map, characters fills it and endElement
 * adds it. With the no-arg constructor no tag matches, so the list stays empty.
 */
package com.melvitix.util;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class XmlListParser extends DefaultHandler {
  private List<HashMap<String, String>> items = null;
  private HashMap<String, String> currentItem = null;
  private String currentTag = null;
  private String currentText = null;
  private String targetTag = null;

  public XmlListParser() {
  }

  public XmlListParser(String paramString) {
    this.targetTag = paramString;
  }

  public static List<HashMap<String, String>> parse(InputStream paramInputStream, String paramString) {
    List<HashMap<String, String>> localList;
    try {
      SAXParserFactory localSAXParserFactory = SAXParserFactory.newInstance();
      SAXParser localSAXParser = localSAXParserFactory.newSAXParser();
      XmlListParser localXmlListParser = new XmlListParser(paramString);
      localSAXParser.parse(paramInputStream, localXmlListParser);
      localList = localXmlListParser.getItems();
    } catch (Exception localException) {
      // Any parse or setup failure returns null rather than a partial list; the finally block
      // still closes the stream.
      return null;
    } finally {
      try {
        paramInputStream.close();
      } catch (Exception localCloseException) {
      }
    }
    return localList;
  }

  public List<HashMap<String, String>> getItems() {
    return this.items;
  }

  // external entities are never loaded
  @Override
  public InputSource resolveEntity(String paramString1, String paramString2) {
    return new InputSource(new StringReader(""));
  }

  @Override
  public void characters(char[] paramArrayOfChar, int paramInt1, int paramInt2) {
    if ((this.currentTag != null) && (this.currentItem != null)) {
      String localChunk = new String(paramArrayOfChar, paramInt1, paramInt2);
      // SAX may deliver one text run in several chunks, so the chunks are joined before storing.
      this.currentText = (this.currentText == null) ? localChunk : this.currentText + localChunk;
      // Text that is empty or a single newline is skipped; other whitespace, such as indentation,
      // is stored under the current tag.
      if ((this.currentText != null) && (!this.currentText.equals("")) && (!this.currentText.equals("\n"))) {
        this.currentItem.put(this.currentTag, this.currentText);
      }
    }
  }

  @Override
  public void endElement(String paramString1, String paramString2, String paramString3) {
    // Clearing the tag stops text between elements from being stored under the tag just closed.
    this.currentTag = null;
    this.currentText = null;
    if (paramString3.equals(this.targetTag)) {
      this.items.add(this.currentItem);
      this.currentItem = null;
    }
  }

  @Override
  public void startDocument() {
    this.items = new ArrayList();
  }

  @Override
  public void startElement(String paramString1, String paramString2, String paramString3, Attributes paramAttributes) {
    // For target item, an item element with attribute id 1 that holds a name element with text A
    // yields the map id=1, name=A.
    if (paramString3.equals(this.targetTag)) {
      this.currentItem = new HashMap();
    }
    if ((paramAttributes != null) && (this.currentItem != null)) {
      int i = 0;
      for (;;) {
        if (i >= paramAttributes.getLength()) {
          break;
        }
        this.currentItem.put(paramAttributes.getQName(i), paramAttributes.getValue(i));
        i += 1;
      }
    }
    this.currentTag = paramString3;
    this.currentText = null;
  }
}
