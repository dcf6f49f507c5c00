package com.torririx.framework.fop;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.TransformerException;

import org.apache.fop.apps.FOPException;

/**
 * 
 * gestisce la conversione di un file xml in un file pdf passando per un xslt
 */
public class FopManager
{

    private File aOutFile = null;
    private File aXml = null;
    private File aXslt = null;

    public FopManager(File xml, File xslt, File outFile)
    {
        aXml = xml;
        aXslt = xslt;
        aOutFile = outFile;
    }

    public FopManager(File xml, File xslt)
    {
        aXml = xml;
        aXslt = xslt;
    }

    public FopManager()
    {

    }

    public void convertXML(String contentType, String mimeConstants) throws IOException, FOPException,
            TransformerException
    {
        if (aXml != null && aXslt != null && aOutFile != null)
            convert(aXml, aXslt, aOutFile, mimeConstants);
        else
            throw (new IOException("xml,xslt,outFile can't be null!!"));
    }

    public void convertXML(String contentType, String mimeConstants, HttpServletResponse response)
            throws IOException, FOPException, TransformerException, ServletException
    {
        if (aXml != null && aXslt != null)
            convert(aXml, aXslt, response, contentType, mimeConstants);
        else
            throw (new IOException("xml,xslt can't be null!!"));
    }

    public void convert(File xml, File xslt, File pdf, String mimeConstants) throws IOException, FOPException,
            TransformerException
    {
        throw new Error("Unresolved compilation problem: \n\tThe method getDefaultHandler() is undefined for the type Fop\n");
    }

    public void convert(InputStream xml, InputStream xslt, HttpServletResponse response, String contentType,
            String mimeConstants) throws ServletException
    {
        throw new Error("Unresolved compilation problem: \n\tThe method getDefaultHandler() is undefined for the type Fop\n");
    }

    public void convert(InputStream xml, InputStream xslt, OutputStream outputStream, String mimeConstants)
            throws ServletException
    {
        throw new Error("Unresolved compilation problem: \n\tThe method getDefaultHandler() is undefined for the type Fop\n");
    }

    public void convert(File xml, File xslt, HttpServletResponse response, String contentType, String mimeConstants)
            throws ServletException
    {
        throw new Error("Unresolved compilation problem: \n\tThe method getDefaultHandler() is undefined for the type Fop\n");
    }

}
