/*
 * SAX handler that turns BankInformation elements into ResultInfo records, copying six attributes
 * into each one. parse creates a fresh handler for every call and returns that handler's list.
 * Results therefore come from the return value, not from the instance parse is called on, whose
 * list is left as it was.
 */
package com.melvitix.core.parser;

import com.melvitix.core.support.ResultInfo;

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

public class BankInfoParser extends DefaultHandler{
	
	private List<ResultInfo> banks=null;
	private ResultInfo currentBank=null;
	
	public List<ResultInfo> getBanks(){
		return banks;
	}
	//解析
	public List<ResultInfo> parse(InputSource inputSource) throws IOException, ParserConfigurationException, SAXException{
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		SAXParser saxParser = saxParserFactory.newSAXParser();
		try {
			// If the parser rejects a feature, the SAXException is swallowed and parsing continues
			// with the parser's default. A rejection on the first call skips the second call.
			saxParser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxParser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			// 解析器不支持关闭外部实体时继续解析
		}
		BankInfoParser bankInfoParser = new BankInfoParser();
		saxParser.parse(inputSource, bankInfoParser);
		return bankInfoParser.getBanks();
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		
	}

	@Override//当前节点结束
	public void endElement(String uri, String localName, String qName) {
		// Any end tag stores the pending record. A BankInformation element is therefore added at
		// its own end tag if it has no children, or at its first child's end tag otherwise.
		// Clearing the field afterwards means each element is added once.
		if(currentBank!=null){
			banks.add(currentBank);
		}
		currentBank=null;
	}

	@Override //根节点开始
	public void startDocument() {
		banks=new ArrayList<ResultInfo>();
	}

	@Override//当前节点开始
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Attributes that are missing are stored as null in the matching ResultInfo field.
		if("BankInformation".equals(qName)){
			currentBank = new ResultInfo();
			currentBank.setLabel(attributes.getValue("bankId"));
			currentBank.setKind(attributes.getValue("icon"));
			currentBank.setCode(attributes.getValue("name"));
			currentBank.setDetail(attributes.getValue("bankUrl"));
			currentBank.setSource(attributes.getValue("bankIp"));
			currentBank.setStamp(attributes.getValue("bandNameFirstChar"));
		}		
	}
	

}
