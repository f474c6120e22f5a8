// Stand-in for the SafeWebViewBridge library's InjectedChromeClient: a JS -> Java bridge over
// prompt(). Once the page has loaded past 25 % it defines window.<injectedName>.<method>(...) for every
// public static method of injectedCls whose first parameter is a WebView; each call sends
// prompt(JSON.stringify({method, types, args})), and onJsPrompt invokes the matching Java method and
// answers {"code":200,"result":...} (500 when no method matches or the call fails).
package cn.pedant.SafeWebViewBridge;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class InjectedChromeClient extends WebChromeClient {
    private static final int INJECT_PROGRESS = 25;

    // key: 方法名 + 参数类型（JS 的 typeof），如 "toast_string"
    private final Map<String, Method> methods = new HashMap<String, Method>();
    private final String injectJs;
    private boolean injected;

    public InjectedChromeClient(String injectedName, Class injectedCls) {
        Set<String> names = new LinkedHashSet<String>();
        for (Method method : injectedCls.getDeclaredMethods()) {
            Class<?>[] params = method.getParameterTypes();
            if (!Modifier.isPublic(method.getModifiers()) || !Modifier.isStatic(method.getModifiers())
                    || params.length == 0 || params[0] != WebView.class) {
                continue;
            }
            StringBuilder key = new StringBuilder(method.getName());
            for (int i = 1; i < params.length; i++) {
                key.append('_').append(jsType(params[i]));
            }
            methods.put(key.toString(), method);
            names.add(method.getName());
        }
        StringBuilder js = new StringBuilder("javascript:(function(w){if(w.").append(injectedName)
                .append(")return;var o=w.").append(injectedName).append("={};")
                .append("function c(m,a){var args=Array.prototype.slice.call(a),t=[];")
                .append("for(var i=0;i<args.length;i++){t.push(args[i]===null?'null':typeof args[i]);}")
                .append("var r=JSON.parse(prompt(JSON.stringify({method:m,types:t,args:args})));")
                .append("if(r.code!=200)throw new Error(r.result);return r.result;}");
        for (String name : names) {
            js.append("o.").append(name).append("=function(){return c('").append(name).append("',arguments);};");
        }
        injectJs = js.append("})(window)").toString();
    }

    private static String jsType(Class<?> cls) {
        if (cls == String.class) {
            return "string";
        }
        if (cls == boolean.class || cls == Boolean.class) {
            return "boolean";
        }
        if (cls == int.class || cls == long.class || cls == float.class || cls == double.class
                || Number.class.isAssignableFrom(cls)) {
            return "number";
        }
        // Unlike the SafeWebViewBridge library, which passes a JavaScript function argument to a
        // JsCallback parameter, this stub never yields "function" here, so a page call that passes
        // a callback finds no matching method and gets code 500.
        return "object";
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // 新页面开始加载时需要重新注入
        if (newProgress <= INJECT_PROGRESS) {
            injected = false;
        } else if (!injected) {
            view.loadUrl(injectJs);
            injected = true;
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        result.confirm(call(view, message));
        return true;
    }

    /** 解析 prompt 消息并调用对应的 Java 方法，返回 JSON 结果 */
    private String call(WebView view, String message) {
        JSONObject answer = new JSONObject();
        try {
            JSONObject msg = new JSONObject(message);
            JSONArray types = msg.optJSONArray("types");
            JSONArray args = msg.optJSONArray("args");
            int count = args == null ? 0 : args.length();
            StringBuilder key = new StringBuilder(msg.getString("method"));
            for (int i = 0; i < count; i++) {
                key.append('_').append(types == null ? "" : types.optString(i));
            }
            Method method = methods.get(key.toString());
            if (method == null) {
                return answer.put("code", 500).put("result", "method not found: " + key).toString();
            }
            Class<?>[] params = method.getParameterTypes();
            Object[] values = new Object[params.length];
            values[0] = view;
            for (int i = 1; i < params.length; i++) {
                values[i] = convert(args.get(i - 1), params[i]);
            }
            Object ret = method.invoke(null, values);
            answer.put("code", 200);
            if (ret != null) {
                answer.put("result", ret);
            }
        } catch (Exception e) {
            try {
                answer.put("code", 500).put("result", "call failed: " + e);
            } catch (JSONException ignored) {
                // put 只对非有限数字抛出
            }
        }
        return answer.toString();
    }

    private static Object convert(Object value, Class<?> cls) {
        if (cls == int.class || cls == Integer.class) {
            return ((Number) value).intValue();
        }
        if (cls == long.class || cls == Long.class) {
            return ((Number) value).longValue();
        }
        if (cls == float.class || cls == Float.class) {
            return ((Number) value).floatValue();
        }
        if (cls == double.class || cls == Double.class) {
            return ((Number) value).doubleValue();
        }
        return value;
    }
}
