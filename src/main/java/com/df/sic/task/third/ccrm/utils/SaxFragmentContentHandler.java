/*
 * Flattens a SAX-parsed XML document into records of path, value and type. Each startElement
 * creates a child handler for that element's path and installs it on the shared XMLReader. Each
 * endElement records the text of the element that is ending and reinstalls the parent handler, so
 * the handlers form a stack that mirrors nesting. Records accumulate in the static xpathData list,
 * which is shared by all instances and keeps growing across parses unless it is cleared.
 */
package com.df.sic.task.third.ccrm.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * @description: 片段解析处理类
**/public class SaxFragmentContentHandler extends DefaultHandler {
    /**
     * Null for the root handler made by the public constructor.
     */
    private SaxFragmentContentHandler parent;
    /**
     * Each element has its own handler, so this buffer holds only the element's direct text, with
     * text from both before and after child elements joined together.
     */
    private StringBuilder characters = new StringBuilder();
    private XMLReader xmlReader;
    /**
     * "/" marks the root handler. Children append "/" plus their name, so a top-level element r
     * gets the path "//r".
     */
    private String xPath = "/";

    private Map<String, Integer> elementNameCount = new HashMap<String, Integer>();

    public static Map<String, String> FIELD_XPATHS = new HashMap<>();
    public static List<SaxData> xpathData = new ArrayList<>();

    public SaxFragmentContentHandler(XMLReader xmlReader){
        this.xmlReader = xmlReader;
    }

    /**
     * <p>初始化子元素解析器</p>
     *
     * @param xPath  本次元素的节点路径
     * @param parent 父节点解析器
     */
    private SaxFragmentContentHandler(String xPath, XMLReader xmlReader, SaxFragmentContentHandler parent){
        this(xmlReader);
        this.xPath = xPath;
        this.parent = parent;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        Integer count = elementNameCount.get(qName);
        if(null == count){
            count = 1;
        }else{
            count++;
        }
        elementNameCount.put(qName, count);
        StringBuilder xPathToBuild = new StringBuilder();

        xPathToBuild.append(xPath);
        xPathToBuild.append("/").append(qName);

        String childXPath = xPathToBuild.toString();
        if(qName.equals("section")) {
            String sectionMarker = "";
        }

        //属性
        int attsLength = attributes.getLength();
        // The root handler skips attributes, so the top-level element gets no attribute records
        // and no predicate.
        if(!"/".equals(this.xPath)){
            //属性值
            for(int x=0; x< attsLength; x++){
                // One AttValue record is made per non-blank attribute, with the other attributes
                // as conditions. For <a id="1" t="x"> under "//r", this gives "//r/a[@t='x']/@id"
                // with data "1".
                String attValue = attributes.getValue(x);
                if(attValue==null || attValue.trim().length() <= 0) continue;

                //属性条件
                List<String> conditons = new ArrayList<>();
                StringBuilder one = new StringBuilder();
                for(int i=0; i< attsLength; i++){
                    // Comparing by qualified name keeps the attribute out of its own conditions.
                    if (!attributes.getQName(x).equals(attributes.getQName(i))) {
                        one.setLength(0);
                        String con = one.append("@").append(attributes.getQName(i)).append("='").append(attributes.getValue(i)).append("'").toString();
                        conditons.add(con);
                    }
                }

                SaxData data = new SaxData();
                data.data = attValue;
                if (conditons.size() > 0) {
                    data.path = childXPath + "[" + String.join(" and ", conditons) + "]" + "/@" + attributes.getQName(x);
                }else{
                    data.path = childXPath + "/@" + attributes.getQName(x);
                }
                data.type = "AttValue";
                this.xpathData.add(data);
            }

            //节点路径
            if (attributes.getLength() > 0) {
                List<String> conditons = new ArrayList<>();
                StringBuilder one = new StringBuilder();
                for(int i=0; i< attsLength; i++){
                    one.setLength(0);
                    String con = one.append("@").append(attributes.getQName(i)).append("='").append(attributes.getValue(i)).append("'").toString();
                    conditons.add(con);
                }
                childXPath = childXPath + "[" + String.join(" and ", conditons) + "]";
            }
        }

        // The child keeps the reader so that it can hand control back to this handler in
        // endElement.
        SaxFragmentContentHandler child = new SaxFragmentContentHandler(childXPath, this.xmlReader, this);
        xmlReader.setContentHandler(child);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        //保存文本值
        String value = characters.toString().trim();
        // Whitespace-only text produces no record. The path used is this handler's, that is, the
        // path of the element that has just ended.
        if(value.length() > 0) {
            SaxData data = new SaxData();
            data.data = value;
            data.path = this.xPath;
            data.type="NodeValue";
            this.xpathData.add(data);
        }

        // Reinstalling the parent sends following siblings and the parent's own end tag back to
        // the parent.
        xmlReader.setContentHandler(parent);
    }

    /**
     * <p>获取标签值</p>
     */
    @Override
    public void characters(char[] ch, int start, int length) {
        characters.append(ch, start, length);
    }

    /**
     * Inner, non-static class, so each instance is tied to a handler instance.
     */
    public class SaxData{
        public String type;
        public String data;
        public String path;
    }
}
