/*
 * Sends one typed HTTP call and turns its text reply into a result. execute calls init with the
 * data, takes url and body, and passes them to HttpHelp with the headers, method, proxy, timeouts
 * and SSL context from the interface. It reads the whole reply as text in charset() and passes it
 * to analysis. dataMap copies the instance's non-static fields, except tCls, into string pairs
 * through nameFilter and valueFilter, and jointUrl adds those pairs to a url.
 */
package shz.third;

import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import shz.AccessibleHelp;
import shz.HttpHelp;
import shz.IOHelp;
import shz.p.PRException;

public abstract class AbstractThirdApiRequest<D, T extends ThirdApiResponse> implements ThirdApiRequest<D, T> {
    private static final long serialVersionUID = -8925162828875377223L;

    /**
     * Resolved from the subclass's type argument named T; ignoreField keeps this field out of
     * dataMap.
     */
    protected final Class<T> tCls = (Class<T>) AccessibleHelp.getParameterizedType(getClass(), AbstractThirdApiRequest.class, "T");

    protected AbstractThirdApiRequest() {
    }

    protected abstract void info(String msg);

    @Override
    public T execute(final D data) {
        // init has to run first, because url() and body() may read state that init sets from the
        // data.
        init(data);
        final String url = url();
        final String body = body();
        info(String.format("请求接口,url:%s,body:%s", url, body));
        final Charset charset = charset();
        try {
            // A null body is passed as null bytes rather than an empty array; any failure while
            // sending, reading or in analysis is rethrown as a PRException carrying the url and
            // body.
            final String response = read(HttpHelp.getIs(url, this::sslContext, headers(), method(), body == null ? null : body.getBytes(charset), proxyHost(), proxyPort(), connectTimeout(), readTimeout()), charset);
            info(String.format("接口响应,url:%s,response:%s", url, response));
            return analysis(response);
        } catch (final Exception e) {
            throw PRException.of(e, String.format("请求接口异常,url:%s,body:%s", url, body));
        }
    }

    protected String read(final InputStream is, final Charset charset) {
        final StringWriter sw = new StringWriter();
        IOHelp.read(IOHelp.getBr(is, charset), sw);
        return sw.toString();
    }

    protected abstract T analysis(final String response);

    protected List<Field> fields() {
        // The static test drops constants such as serialVersionUID, so only instance state becomes
        // request data.
        return AccessibleHelp.fields(getClass(), f -> (f.getModifiers() & Modifier.STATIC) == 0 && !ignoreField(f.getName()));
    }

    protected boolean ignoreField(final String fieldName) {
        return "tCls".equals(fieldName);
    }

    protected Map<String, String> dataMap() {
        final List<Field> fields = fields();
        if (fields.isEmpty()) {
            return Collections.emptyMap();
        }
        final Map<String, String> dataMap = new HashMap<>();
        for (final Field field : fields) {
            try {
                final String name = field.getName();
                // A field that throws IllegalAccessException here is skipped silently by the catch
                // below.
                final Object obj = field.get(this);
                final String key = nameFilter(name, obj);
                // A null key or null value drops the field, so with the default valueFilter a
                // field holding null adds no entry.
                if (key == null) {
                    continue;
                }
                final String value = valueFilter(name, obj);
                if (value == null) {
                    continue;
                }
                dataMap.put(key, value);
            } catch (final IllegalAccessException ignored) {
            }
        }
        // Both the no-fields case and the all-filtered case return the same empty map.
        return dataMap.isEmpty() ? Collections.emptyMap() : dataMap;
    }

    protected String nameFilter(final String name, final Object value) {
        return name;
    }

    protected String valueFilter(final String name, final Object value) {
        return value == null ? null : value.toString();
    }

    protected final String jointUrl(final String url) {
        return HttpHelp.jointUrl(url, dataMap());
    }
}
