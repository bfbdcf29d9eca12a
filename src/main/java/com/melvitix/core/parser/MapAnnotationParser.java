/*
 * SAX handler that turns each MapAnnotation element into a FormData record holding fourteen of its
 * attributes as strings. It follows the same pattern as BankInfoParser: a fresh handler for each
 * parse, a list created at document start, and records stored at end tags.
 */
package com.melvitix.core.parser;

import com.melvitix.core.support.FormData;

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

public class MapAnnotationParser extends DefaultHandler{
	
	private List<FormData> annotations=null;
	private FormData currentAnnotation=null;
	private String currentText=null;
	
	public List<FormData> getAnnotations(){
		return annotations;
	}
	//解析
	public List<FormData> parse(InputSource inputSource) throws IOException, ParserConfigurationException, SAXException{
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		SAXParser saxParser = saxParserFactory.newSAXParser();
		try {
			saxParser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxParser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			// 解析器不支持关闭外部实体时继续解析
		}
		MapAnnotationParser mapAnnotationParser = new MapAnnotationParser();
		saxParser.parse(inputSource, mapAnnotationParser);
		return mapAnnotationParser.getAnnotations();
	}

	@Override
	public void characters(char[] ch, int start, int length){
		
	}

	@Override//当前节点结束
	public void endElement(String uri, String localName, String qName) {
		// The pending record is stored at the first end tag after its MapAnnotation start tag and
		// then cleared, so each element is added once.
		if(currentAnnotation!=null){
			annotations.add(currentAnnotation);
		}
		currentAnnotation=null;
	}

	@Override //根节点开始
	public void startDocument() {
		annotations=new ArrayList<FormData>();
	}

	@Override//当前节点开始
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if("MapAnnotation".equals(qName)){
			// Attributes go into differently named setters: id into name, title into address, type
			// into phone, phone into remark, pin into email, email into website, website into
			// notes, fax into mobile, misc into fax, description into zipCode, lat into city, lon
			// into province, address1 into company, address2 into title. PopupClickListener reads
			// them back through the matching getters, and its getPhone() check for "atm" tests the
			// type attribute.
			currentAnnotation = new FormData();
			currentAnnotation.setName(attributes.getValue("id"));
			currentAnnotation.setCompany(attributes.getValue("address1"));
			currentAnnotation.setTitle(attributes.getValue("address2"));
			currentAnnotation.setZipCode(attributes.getValue("description"));
			currentAnnotation.setCity(attributes.getValue("lat"));
			currentAnnotation.setProvince(attributes.getValue("lon"));
			currentAnnotation.setFax(attributes.getValue("misc"));
			
			currentAnnotation.setRemark(attributes.getValue("phone"));
			currentAnnotation.setEmail(attributes.getValue("pin"));
			currentAnnotation.setAddress(attributes.getValue("title"));
			currentAnnotation.setPhone(attributes.getValue("type"));
			currentAnnotation.setMobile(attributes.getValue("fax"));
			currentAnnotation.setWebsite(attributes.getValue("email"));
			currentAnnotation.setNotes(attributes.getValue("website"));
		}	
	}
	

}
