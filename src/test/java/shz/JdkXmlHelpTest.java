/*
 * Round-trips a JAXB-annotated bean through JdkXmlHelp. It writes to a Writer and to a File, reads
 * back from a Reader and from a File, and checks that malformed XML surfaces as PRException.
 */
package shz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.annotation.XmlRootElement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import shz.p.PRException;

class JdkXmlHelpTest {

    @XmlRootElement
    public static class Book {
        /**
         * Public fields with no accessors; JAXB maps them to child elements named after the
         * fields.
         */
        public String title;
        public int pages;
    }

    @Test
    void marshalThenUnmarshal(@TempDir File dir) {
        Book book = new Book();
        book.title = "算法";
        book.pages = 320;
        StringWriter xml = new StringWriter();
        JdkXmlHelp.marshal(book, xml, Book.class);
        // The non-ASCII title is expected verbatim inside the element, not escaped.
        assertTrue(xml.toString().contains("<title>算法</title>"), xml.toString());
        Book back = JdkXmlHelp.unmarshal(new StringReader(xml.toString()), Book.class);
        assertEquals("算法", back.title);
        assertEquals(320, back.pages);

        File file = new File(dir, "book.xml");
        JdkXmlHelp.marshal(book, file, Book.class);
        // The explicit type argument fixes the generic return type, so .pages can be read
        // directly.
        assertEquals(320, JdkXmlHelp.<Book>unmarshal(file, Book.class).pages);
        // The root element is never closed, so parsing fails.
        assertThrows(PRException.class, () -> JdkXmlHelp.unmarshal(new StringReader("<book>"), Book.class));
    }
}
