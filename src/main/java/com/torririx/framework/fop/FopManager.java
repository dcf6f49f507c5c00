/*
 * Turns an XML document into a rendered output such as PDF by running it through an XSLT
 * stylesheet and feeding the result to Apache FOP. Every path ends in render, which asks the
 * shared FopFactory for a Fop that writes to the given stream, then pipes the XSLT output into
 * that Fop's SAX handler. The file-based convert writes straight to an output file. The
 * servlet-based ones first buffer the whole result in memory, so the response length can be set
 * before writing. The convertXML methods use the files given to the constructor and refuse to run
 * while a file they need is null.
 */
package com.torririx.framework.fop;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.FOPException;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;

/**
 * 
 * gestisce la conversione di un file xml in un file pdf passando per un xslt
 */
public class FopManager
{

    /**
     * Shared by all instances; relative resource references in the generated FO resolve against
     * the process's working directory, because the base URI is that of ".".
     */
    private static FopFactory fopFactory = FopFactory.newInstance(new File(".").toURI());

    /**
     * Stays null with the two- and no-argument constructors, so those instances can only use the
     * response form of convertXML.
     */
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

    /**
     * mimeConstants, an output MIME type such as application/pdf, picks the FOP renderer; an unset
     * XML, XSLT or output file throws IOException before any file is opened.
     */
    public void convertXML(String contentType, String mimeConstants) throws IOException, FOPException,
            TransformerException
    {
        if (aXml != null && aXslt != null && aOutFile != null)
            convert(aXml, aXslt, aOutFile, mimeConstants);
        else
            throw (new IOException("xml,xslt,outFile can't be null!!"));
    }

    /**
     * Needs only the XML and XSLT files; contentType becomes the response's Content-Type header,
     * while mimeConstants picks the renderer.
     */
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
        // Opening first creates or truncates the target file even if rendering later fails; the
        // finally block closes it, which also flushes the buffered bytes.
        OutputStream out = new BufferedOutputStream(new FileOutputStream(pdf));
        try
        {
            render(new StreamSource(xml), new StreamSource(xslt), out, mimeConstants);
        }
        finally
        {
            out.close();
        }
    }

    public void convert(InputStream xml, InputStream xslt, HttpServletResponse response, String contentType,
            String mimeConstants) throws ServletException
    {
        // Holding the whole rendering in memory lets out.size() give the exact Content-Length
        // before any byte is sent, at the cost of that much heap.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A rendering failure arrives here already wrapped as a ServletException, so nothing has
        // been written to the response yet.
        convert(xml, xslt, out, mimeConstants);
        try
        {
            response.setContentType(contentType);
            response.setContentLength(out.size());
            response.getOutputStream().write(out.toByteArray());
            response.getOutputStream().flush();
        }
        catch (IOException e)
        {
            throw new ServletException(e.getMessage(), e);
        }
    }

    /**
     * Any exception from the transform or from FOP is rewrapped as a ServletException with the
     * same message and cause; the caller keeps ownership of outputStream.
     */
    public void convert(InputStream xml, InputStream xslt, OutputStream outputStream, String mimeConstants)
            throws ServletException
    {
        try
        {
            render(new StreamSource(xml), new StreamSource(xslt), outputStream, mimeConstants);
        }
        catch (Exception e)
        {
            throw new ServletException(e.getMessage(), e);
        }
    }

    public void convert(File xml, File xslt, HttpServletResponse response, String contentType, String mimeConstants)
            throws ServletException
    {
        try
        {
            InputStream xmlStream = new FileInputStream(xml);
            InputStream xsltStream = new FileInputStream(xslt);
            try
            {
                // Both streams are closed whatever the conversion does, and an IOException from
                // opening or closing them becomes a ServletException.
                convert(xmlStream, xsltStream, response, contentType, mimeConstants);
            }
            finally
            {
                xmlStream.close();
                xsltStream.close();
            }
        }
        catch (IOException e)
        {
            throw new ServletException(e.getMessage(), e);
        }
    }

    // xml + xslt -> FO -> output in the format mimeConstants
    private void render(Source xml, Source xslt, OutputStream out, String mimeConstants) throws FOPException,
            TransformerException
    {
        // The Fop must exist first so that its default handler can receive the SAX events the
        // transformer emits; FOP writes the rendered bytes to out as it parses the FO.
        Fop fop = fopFactory.newFop(mimeConstants, out);
        // newDefaultInstance returns the platform's built-in transformer factory and ignores the
        // factory system property, and a new transformer is built on each call.
        Transformer transformer = TransformerFactory.newDefaultInstance().newTransformer(xslt);
        transformer.transform(xml, new SAXResult(fop.getDefaultHandler()));
    }

}
