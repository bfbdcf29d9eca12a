/*
 * SAX handler that collects ServerInfo records from item elements. An item is kept only if it is
 * inside a channel whose type attribute equals the requested type, or inside any channel when the
 * type is "all". Each item's first attribute becomes its port. The text of its link, startDate and
 * endDate children becomes its token, host and path.
 */
package com.melvitix.core.parser;

import com.melvitix.core.support.ServerInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FeedParser  extends DefaultHandler{

	
	private List<ServerInfo> items=null;
	private ServerInfo currentItem=null;
	private String currentTag=null;
	private String  typeFilter = "";
	/**
	 * True only between the start and end of a channel the filter accepted; items outside such a
	 * channel leave currentItem null and are skipped.
	 */
	private boolean inChannel = false;
	private StringBuilder textBuffer = new StringBuilder();
	
	public FeedParser() {}
	
	public FeedParser(String type){
		typeFilter = type;
	}
	
	public List<ServerInfo> getItems(){
		return items;
	}
	
	/**
	 * A new handler holds the filter and results for each call, so the instance this is called on
	 * is left unchanged.
	 */
	public List<ServerInfo> parse(InputSource inputSource,String type) throws IOException, ParserConfigurationException, SAXException{
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		SAXParser saxParser = saxParserFactory.newSAXParser();
		try {
			saxParser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxParser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			// 解析器不支持关闭外部实体时继续解析
		}
		FeedParser feedParser = new FeedParser(type);
		saxParser.parse(inputSource, feedParser);
		return feedParser.getItems();
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if(currentItem!=null && currentTag!=null){
			// SAX may split one text run across several calls. Re-setting the field with the whole
			// buffer each time keeps it complete: chunks "ab" then "cd" set the token to "ab" and
			// then to "abcd".
			textBuffer.append(ch,start,length);
			String text = textBuffer.toString();
			if("link".equals(currentTag)){
				currentItem.setToken(text);
			}
			else if("startDate".equals(currentTag)){
				currentItem.setHost(text);
			}
			else if("endDate".equals(currentTag)){
				currentItem.setPath(text);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if("item".equals(qName)){
			if(currentItem!=null){
				items.add(currentItem);
			}
			currentItem=null;
		}else if("channel".equals(qName)){
			inChannel = false;
		}
		// Clearing the tag means text after a child's end tag is not added to any field.
		currentTag=null;
	}

	@Override
	public void startDocument() {
		items=new ArrayList<ServerInfo>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if("channel".equals(qName)){
			String type = attributes.getValue("type");
			if(typeFilter.equals(type))
				inChannel = true;
			else if(typeFilter.equals("all"))
				inChannel = true;
		}else if("item".equals(qName) && inChannel){
			currentItem = new ServerInfo();
			// getValue(0) is the first attribute, whatever its name. "8080" gives port 8080, while
			// a missing or non-numeric value makes parseInt throw NumberFormatException, which
			// ends the parse.
			String property = attributes.getValue(0);
			currentItem.setPort(Integer.parseInt(property));
		}
		currentTag=qName;
		textBuffer.setLength(0);
		
	}
}
