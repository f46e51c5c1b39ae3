// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api.common.util;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.df.spi.hospital.api.common.exception.SdkException;

/**
 * 按 InterfaceConfig.voXpathConfig 把 XML 解析成 VO.
 * 配置: 字段名 -> 相对 XPath; 键 "record" 为每条记录节点的 XPath (缺省为根节点);
 * 列表字段的值是同样结构的子配置 (其 "record" 相对于上一层记录); XPath 取不到值的字段为 null
 */
public class XmlDataParser {

    public static final String RECORD = "record";

    /** 不区分命名空间的 DOM 根元素 */
    public static Element buildDOMRoot(String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(false);
            return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception e) {
            throw new SdkException(500, "XML解析失败:" + e.getMessage());
        }
    }

    /** 第一条记录 */
    public static <T> T parse(Map<String, Object> voXpathConfig, String xml, Class<T> clazz) {
        List<T> list = parseList(voXpathConfig, xml, clazz);
        return list.isEmpty() ? null : list.get(0);
    }

    public static <T> List<T> parseList(Map<String, Object> voXpathConfig, String xml, Class<T> clazz) {
        Element root = buildDOMRoot(xml);
        try {
            return records(XPathFactory.newInstance().newXPath(), root, voXpathConfig, clazz);
        } catch (SdkException e) {
            throw e;
        } catch (Exception e) {
            throw new SdkException(500, "XML映射失败:" + e.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> records(XPath xpath, Node context, Map<String, Object> config, Class<T> clazz) throws Exception {
        Object recordPath = config.get(RECORD);
        List<T> result = new ArrayList<>();
        NodeList nodes = recordPath == null ? null : (NodeList) xpath.evaluate(recordPath.toString(), context, XPathConstants.NODESET);
        int count = nodes == null ? 1 : nodes.getLength();
        for (int i = 0; i < count; i++) {
            Node node = nodes == null ? context : nodes.item(i);
            T vo = clazz.newInstance();
            for (Map.Entry<String, Object> entry : config.entrySet()) {
                if (RECORD.equals(entry.getKey())) {
                    continue;
                }
                Field field = findField(clazz, entry.getKey());
                if (field == null) {
                    continue;
                }
                field.setAccessible(true);
                if (entry.getValue() instanceof Map && List.class.isAssignableFrom(field.getType())) {
                    Class<?> itemClass = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
                    field.set(vo, records(xpath, node, (Map<String, Object>) entry.getValue(), itemClass));
                } else if (field.getType() == String.class) {
                    String value = xpath.evaluate(String.valueOf(entry.getValue()), node);
                    field.set(vo, value.isEmpty() ? null : value);
                }
            }
            result.add(vo);
        }
        return result;
    }

    private static Field findField(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
                // 查父类
            }
        }
        return null;
    }
}
