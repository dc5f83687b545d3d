package com.fenbetia.wps;

import com.fenbetia.Pair;
import com.fenbetia.ParseContext;

import org.w3c.dom.Element;

/** Reads a result out of a reply's element. */
interface XmlParser<T> {
    Pair<WPSReturnCode, T> run(Element e, ParseContext ctx, long limit);
}
