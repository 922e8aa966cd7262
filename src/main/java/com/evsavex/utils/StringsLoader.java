/*
 * Parses an XML file at a filesystem path with DOM and keeps every "string" element, then answers
 * lookups by matching each element's name attribute against the key. The constructor parses once,
 * and getString scans the stored list from the start on each call. If parsing fails, the error is
 * logged, the list stays null, and every lookup returns the fallback text.
 */
package com.evsavex.utils;

import android.util.Log;

import java.io.FileReader;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class StringsLoader
{
    private NodeList strings = null;

    public StringsLoader(String fileName) 
    {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder;

        try
        {
            builder = dbf.newDocumentBuilder();

            InputSource inputSource = new InputSource();
            // Because a character stream is given, the FileReader decodes with the platform
            // default charset rather than the encoding the XML declares.
            inputSource.setCharacterStream(new FileReader(fileName));

            Document doc = builder.parse(inputSource);
            // Matches "string" elements at any depth, in document order.
            strings = doc.getElementsByTagName("string");
        }
        catch (ParserConfigurationException e)
        {
            Log.e("StringsLoader Error: ", e.getMessage());
            return;
        }
        catch (SAXException e)
        {
            Log.e("StringsLoader Error: ", e.getMessage());
            return;
        }
        catch (IOException e)
        {
            Log.e("StringsLoader Error: ", e.getMessage());
            return;
        }
    }

    public String getString(String key)
    {
        if (strings != null)
        {
            for (int i = 0; i < strings.getLength(); i++)
            {
                Node node = strings.item(i);
                Node nameNode = node.getAttributes().getNamedItem("name");

                // With duplicate names, the first matching element that has content wins. An empty
                // match is passed over and the scan goes on.
                if (nameNode != null && nameNode.getNodeValue().equals(key))
                {
                    if (node.getChildNodes().getLength() > 0)
                    {
                        // Only the first child is read. For plain text that is the whole string,
                        // but if the first child is an element, its node value is null.
                        return node.getChildNodes().item(0).getNodeValue();
                    }
                }
            }
        }

        // Also returned when parsing failed, when the key is absent, or when every match is empty,
        // so callers cannot tell these cases from a stored value.
        return "Error loading ";
    }
}
