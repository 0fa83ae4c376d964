/*
 * Wraps JAXB so that each call reads or writes XML in a single step. Every method builds a new
 * JAXBContext, from root classes or from a context path, then creates an unmarshaller or
 * marshaller and runs one operation. Nothing is kept between calls, so each call pays the cost of
 * building a context. Every JAXBException is rethrown as PRException.
 */
package shz;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.transform.Result;

import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;

import shz.p.PRException;

/**
 * JDK-XML工具类
 **/
public final class JdkXmlHelp {

    /**
     * Throwing here stops the class from being created, even through reflection.
     */
    private JdkXmlHelp() {
        throw new IllegalStateException();
    }

    @SafeVarargs
    public static <T> T unmarshal(File file, Class<? extends T>... classes) {
        try {
            return (T) JAXBContext.newInstance(classes).createUnmarshaller().unmarshal(file);
        } catch (JAXBException e) {
            throw PRException.of(e);
        }
    }

    @SafeVarargs
    public static <T> T unmarshal(InputStream is, Class<? extends T>... classes) {
        try {
            return (T) JAXBContext.newInstance(classes).createUnmarshaller().unmarshal(is);
        } catch (JAXBException e) {
            throw PRException.of(e);
        }
    }

    @SafeVarargs
    public static <T> T unmarshal(Reader reader, Class<? extends T>... classes) {
        try {
            return (T) JAXBContext.newInstance(classes).createUnmarshaller().unmarshal(reader);
        } catch (JAXBException e) {
            throw PRException.of(e);
        }
    }

    @SafeVarargs
    public static <T> T unmarshal(URL url, Class<? extends T>... classes) {
        try {
            return (T) JAXBContext.newInstance(classes).createUnmarshaller().unmarshal(url);
        } catch (JAXBException e) {
            throw PRException.of(e);
        }
    }

    @SafeVarargs
    public static <T> T unmarshal(InputSource source, Class<? extends T>... classes) {
        try {
            return (T) JAXBContext.newInstance(classes).createUnmarshaller().unmarshal(source);
        } catch (JAXBException e) {
            throw PRException.of(e);
        }
    }

    @SafeVarargs
    public static <T> T unmarshal(Node node, Class<? extends T>... classes) {
        try {
            return (T) JAXBContext.newInstance(classes).createUnmarshaller().unmarshal(node);
        } catch (JAXBException e) {
            throw PRException.of(e);
        }
    }

    /**
     * A context path is a list of package names separated by colons. Each package needs an
     * ObjectFactory or a jaxb.index so JAXB can find its classes.
     */
    public static <T> T unmarshal(File file, String contextPath) {
        try {
            return (T) JAXBContext.newInstance(contextPath).createUnmarshaller().unmarshal(file);
        } catch (JAXBException e) {
            throw PRException.of(e);
        }
    }

    public static <T> T unmarshal(InputStream is, String contextPath) {
        try {
            return (T) JAXBContext.newInstance(contextPath).createUnmarshaller().unmarshal(is);
        } catch (JAXBException e) {
            throw PRException.of(e);
        }
    }

    public static <T> T unmarshal(Reader reader, String contextPath) {
        try {
            return (T) JAXBContext.newInstance(contextPath).createUnmarshaller().unmarshal(reader);
        } catch (JAXBException e) {
            throw PRException.of(e);
        }
    }

    public static <T> T unmarshal(URL url, String contextPath) {
        try {
            return (T) JAXBContext.newInstance(contextPath).createUnmarshaller().unmarshal(url);
        } catch (JAXBException e) {
            throw PRException.of(e);
        }
    }

    public static <T> T unmarshal(InputSource source, String contextPath) {
        try {
            return (T) JAXBContext.newInstance(contextPath).createUnmarshaller().unmarshal(source);
        } catch (JAXBException e) {
            throw PRException.of(e);
        }
    }

    public static <T> T unmarshal(Node node, String contextPath) {
        try {
            return (T) JAXBContext.newInstance(contextPath).createUnmarshaller().unmarshal(node);
        } catch (JAXBException e) {
            throw PRException.of(e);
        }
    }

    /**
     * Default marshaller settings apply: UTF-8 output with no indentation.
     */
    public static void marshal(Object t, Result result, Class<?>... classes) {
        try {
            JAXBContext.newInstance(classes).createMarshaller().marshal(t, result);
        } catch (JAXBException e) {
            throw PRException.of(e);
        }
    }

    /**
     * JAXB creates the file or overwrites it.
     */
    public static void marshal(Object t, File file, Class<?>... classes) {
        try {
            JAXBContext.newInstance(classes).createMarshaller().marshal(t, file);
        } catch (JAXBException e) {
            throw PRException.of(e);
        }
    }

    public static void marshal(Object t, OutputStream out, Class<?>... classes) {
        try {
            JAXBContext.newInstance(classes).createMarshaller().marshal(t, out);
        } catch (JAXBException e) {
            throw PRException.of(e);
        }
    }

    public static void marshal(Object t, Writer writer, Class<?>... classes) {
        try {
            JAXBContext.newInstance(classes).createMarshaller().marshal(t, writer);
        } catch (JAXBException e) {
            throw PRException.of(e);
        }
    }

    /**
     * The object is sent as SAX events to the handler instead of as text.
     */
    public static void marshal(Object t, ContentHandler contentHandler, Class<?>... classes) {
        try {
            JAXBContext.newInstance(classes).createMarshaller().marshal(t, contentHandler);
        } catch (JAXBException e) {
            throw PRException.of(e);
        }
    }

    public static void marshal(Object t, Node node, Class<?>... classes) {
        // The marshalled tree is added as a child of the given node.
        try {
            JAXBContext.newInstance(classes).createMarshaller().marshal(t, node);
        } catch (JAXBException e) {
            throw PRException.of(e);
        }
    }

}
