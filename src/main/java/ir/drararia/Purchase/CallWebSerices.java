/*
 * Wraps each operation of one remote SOAP 1.1 web service in a static method: licensing, payment,
 * gifts, store-purchase checks and profile settings. Each method builds a request element of
 * named, typed properties, wraps it in a .NET-style envelope, posts it over HTTP to payURL and
 * returns the reply primitive as text or as an int. No state is shared between calls, because
 * every method makes its own SoapObject, envelope and transport, so calls can run in any order;
 * each one blocks until the server answers. Exceptions never escape a call; they come back as the
 * message text, a prefixed code or a negative number, which callers must tell apart from a real
 * server reply.
 */
package ir.drararia.Purchase;

import android.app.Activity;

import ir.drararia.SmartQuran2.G;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Every member is static, so the methods are called on the class and need no Activity instance;
 * all requests go to payURL.
 */
public class CallWebSerices extends Activity {
    /**
     * Base address that both endpoint constants below are built from, so changing it moves both.
     */
    public final static String payDomain = "http://license.vendor.example/";
    /**
     * Used twice per call: as the XML namespace of the request element and as the prefix of the
     * SOAPAction header (NAMESPACE + operation name). The trailing slash therefore becomes part of
     * every action string and must match what the service declares.
     */
    public final static String NAMESPACE = "http://ns.vendor.example/";
    /**
     * Single endpoint that every method in this class posts to; only the operation name and its
     * properties vary per call.
     */
    public final static String payURL = payDomain + "webservice2.asmx";
    /**
     * Built from the same base as payURL, so it follows any change to payDomain.
     */
    public final static String uploadURL = payDomain + "BinaryData.aspx";

    /**
     * Sends ProdCode, DeviceID, AdditionalData and Ver to the "ReActive" operation and returns the
     * reply text. On failure the inner catch returns the exception message and the outer catch
     * returns toString(), which starts with the exception class name; neither is marked, so a
     * caller cannot tell an error from a reply by its form.
     */
    public static String ReActive(int appCode, String deviceId, String ad) {
        // The outer try only guards building the request; the network call has its own try below,
        // so the two failure paths return differently formatted text.
        try {
            SoapObject o = new SoapObject(NAMESPACE, "ReActive");
            PropertyInfo pi = new PropertyInfo();
            PropertyInfo pi2 = new PropertyInfo();
            PropertyInfo pi3 = new PropertyInfo();
            PropertyInfo pi4 = new PropertyInfo();
            // Properties are serialized in the order they are added, so the element order in the
            // XML follows the addProperty calls; keep this order when editing.
            pi.setName("ProdCode");
            // The int is autoboxed to Integer, and setType(int.class) tells ksoap2 to write it as
            // an integer element.
            pi.setValue(appCode);
            pi.setType(int.class);
            o.addProperty(pi);
            pi2.setName("DeviceID");
            pi2.setValue(deviceId);
            pi2.setType(String.class);
            o.addProperty(pi2);
            pi3.setName("AdditionalData");
            pi3.setValue(ad);
            pi3.setType(String.class);
            o.addProperty(pi3);
            pi4.setName("Ver");
            // Every call in this class except GetAmount fills the "Ver" slot from G.WSVer, so the
            // service sees the same version value on each request.
            pi4.setValue(G.WSVer);
            pi4.setType(int.class);
            o.addProperty(pi4);
            // SOAP 1.1 envelope; the version decides the envelope namespace and the content type
            // that the transport sends.
            SoapSerializationEnvelope se = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // With dotNet set, ksoap2 writes the parameters in the request element's namespace, as
            // ASP.NET services expect; without it, the service may read them as unqualified and
            // get empty values.
            se.dotNet = true;
            se.setOutputSoapObject(o);
            // A new transport per call means there is no shared connection object to reuse or
            // close between calls.
            HttpTransportSE httpSE = new HttpTransportSE(payURL);
            try {
                // Blocks on network I/O; on Android a call on the main thread throws, and here
                // that exception would come back as the returned text.
                httpSE.call(NAMESPACE + "ReActive", se);
                // A SOAP fault or a reply that is a complex object rather than a primitive ends up
                // in the catch below, either from getResponse or from this cast.
                SoapPrimitive primitive = (SoapPrimitive) se.getResponse();
                return primitive.toString();
            } catch (Exception e) {
                e.printStackTrace();
                // Throwable.getMessage can be null, in which case the method returns null rather
                // than a string.
                return e.getMessage();
            }
        } catch (Exception e) {
            // toString() includes the class name, e.g. "java.lang.RuntimeException: msg", unlike
            // the getMessage text returned by the inner catch.
            return e.toString();
        }
    }

    /**
     * Same request shape and failure handling as ReActive (ProdCode, DeviceID, AdditionalData,
     * Ver); only the operation name "InActive" differs.
     */
    public static String InActive(int appCode, String deviceId, String ad) {
        try {
            SoapObject o = new SoapObject(NAMESPACE, "InActive");
            PropertyInfo pi = new PropertyInfo();
            PropertyInfo pi2 = new PropertyInfo();
            PropertyInfo pi3 = new PropertyInfo();
            PropertyInfo pi4 = new PropertyInfo();
            pi.setName("ProdCode");
            pi.setValue(appCode);
            pi.setType(int.class);
            o.addProperty(pi);
            pi2.setName("DeviceID");
            pi2.setValue(deviceId);
            pi2.setType(String.class);
            o.addProperty(pi2);
            pi3.setName("AdditionalData");
            pi3.setValue(ad);
            pi3.setType(String.class);
            o.addProperty(pi3);
            pi4.setName("Ver");
            pi4.setValue(G.WSVer);
            pi4.setType(int.class);
            o.addProperty(pi4);
            SoapSerializationEnvelope se = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            se.dotNet = true;
            se.setOutputSoapObject(o);
            HttpTransportSE httpSE = new HttpTransportSE(payURL);
            try {
                httpSE.call(NAMESPACE + "InActive", se);
                SoapPrimitive primitive = (SoapPrimitive) se.getResponse();
                return primitive.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return e.getMessage();
            }
        } catch (Exception e) {
            return e.toString();
        }
    }

    /**
     * Asks the "GetAmount" operation with three properties and returns its reply text. Unlike the
     * other methods, it has no DeviceID and does not read G.WSVer.
     */
    public static String GetAmount(int appCode, String discountCode, int payCode) {
        try {
            SoapObject o = new SoapObject(NAMESPACE, "GetAmount");
            PropertyInfo pi = new PropertyInfo();
            PropertyInfo pi2 = new PropertyInfo();
            PropertyInfo pi3 = new PropertyInfo();
            pi.setName("ProdCode");
            pi.setValue(appCode);
            pi.setType(int.class);
            o.addProperty(pi);
            // The discountCode argument goes out under the element name "DiscountName".
            pi2.setName("DiscountName");
            pi2.setValue(discountCode);
            pi2.setType(String.class);
            o.addProperty(pi2);
            // Here the "Ver" slot carries the caller's payCode instead of G.WSVer, so whatever the
            // caller passes is what the service receives as Ver.
            pi3.setName("Ver");
            pi3.setValue(payCode);
            pi3.setType(int.class);
            o.addProperty(pi3);
            SoapSerializationEnvelope se = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            se.dotNet = true;
            se.setOutputSoapObject(o);
            HttpTransportSE httpSE = new HttpTransportSE(payURL);
            try {
                httpSE.call(NAMESPACE + "GetAmount", se);
                SoapPrimitive primitive = (SoapPrimitive) se.getResponse();
                return primitive.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return e.getMessage();
            }
        } catch (Exception e) {
            return e.toString();
        }
    }

    /**
     * Adds a CustomerInfo string to the usual ProdCode/DeviceID/AdditionalData/Ver set and calls
     * "PayRequest"; errors come back as text, as in ReActive.
     */
    public static String PayRequest(int appCode, String deviceId, String ad, String customer) {
        try {
            SoapObject o = new SoapObject(NAMESPACE, "PayRequest");
            PropertyInfo pi = new PropertyInfo();
            PropertyInfo pi2 = new PropertyInfo();
            PropertyInfo pi3 = new PropertyInfo();
            PropertyInfo pi4 = new PropertyInfo();
            PropertyInfo pi5 = new PropertyInfo();
            pi.setName("ProdCode");
            pi.setValue(appCode);
            pi.setType(int.class);
            o.addProperty(pi);
            pi2.setName("DeviceID");
            pi2.setValue(deviceId);
            pi2.setType(String.class);
            o.addProperty(pi2);
            pi3.setName("AdditionalData");
            pi3.setValue(ad);
            pi3.setType(String.class);
            o.addProperty(pi3);
            // CustomerInfo sits between AdditionalData and Ver; because element order follows the
            // addProperty order, it must stay in that position.
            pi4.setName("CustomerInfo");
            pi4.setValue(customer);
            pi4.setType(String.class);
            o.addProperty(pi4);
            pi5.setName("Ver");
            pi5.setValue(G.WSVer);
            pi5.setType(int.class);
            o.addProperty(pi5);
            SoapSerializationEnvelope se = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            se.dotNet = true;
            se.setOutputSoapObject(o);
            HttpTransportSE httpSE = new HttpTransportSE(payURL);
            try {
                httpSE.call(NAMESPACE + "PayRequest", se);
                SoapPrimitive primitive = (SoapPrimitive) se.getResponse();
                return primitive.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return e.getMessage();
            }
        } catch (Exception e) {
            return e.toString();
        }
    }

    /**
     * Has the same parameters and property list as PayRequest, but the remote operation is
     * "SaleDirectRequest", not a name matching this Java method.
     */
    public static String SaleRequest(int appCode, String deviceId, String ad, String customer) {
        try {
            // The operation name here and in the call below must be changed together, since one
            // sets the element name and the other the SOAPAction.
            SoapObject o = new SoapObject(NAMESPACE, "SaleDirectRequest");
            PropertyInfo pi = new PropertyInfo();
            PropertyInfo pi2 = new PropertyInfo();
            PropertyInfo pi3 = new PropertyInfo();
            PropertyInfo pi4 = new PropertyInfo();
            PropertyInfo pi5 = new PropertyInfo();
            pi.setName("ProdCode");
            pi.setValue(appCode);
            pi.setType(int.class);
            o.addProperty(pi);
            pi2.setName("DeviceID");
            pi2.setValue(deviceId);
            pi2.setType(String.class);
            o.addProperty(pi2);
            pi3.setName("AdditionalData");
            pi3.setValue(ad);
            pi3.setType(String.class);
            o.addProperty(pi3);
            pi4.setName("CustomerInfo");
            pi4.setValue(customer);
            pi4.setType(String.class);
            o.addProperty(pi4);
            pi5.setName("Ver");
            pi5.setValue(G.WSVer);
            pi5.setType(int.class);
            o.addProperty(pi5);
            SoapSerializationEnvelope se = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            se.dotNet = true;
            se.setOutputSoapObject(o);
            HttpTransportSE httpSE = new HttpTransportSE(payURL);
            try {
                httpSE.call(NAMESPACE + "SaleDirectRequest", se);
                SoapPrimitive primitive = (SoapPrimitive) se.getResponse();
                return primitive.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return e.getMessage();
            }
        } catch (Exception e) {
            return e.toString();
        }
    }

    /**
     * Calls "CheckGiftState" with the same four elements as ReActive; the serial argument fills
     * the AdditionalData slot.
     */
    public static String CheckGiftState(int appCode, String deviceId, String serial) {
        try {
            SoapObject o = new SoapObject(NAMESPACE, "CheckGiftState");
            PropertyInfo pi = new PropertyInfo();
            PropertyInfo pi2 = new PropertyInfo();
            PropertyInfo pi3 = new PropertyInfo();
            PropertyInfo pi4 = new PropertyInfo();
            pi.setName("ProdCode");
            pi.setValue(appCode);
            pi.setType(int.class);
            o.addProperty(pi);
            pi2.setName("DeviceID");
            pi2.setValue(deviceId);
            pi2.setType(String.class);
            o.addProperty(pi2);
            // No separate serial element exists in this request; the serial goes out as
            // AdditionalData.
            pi3.setName("AdditionalData");
            pi3.setValue(serial);
            pi3.setType(String.class);
            o.addProperty(pi3);
            pi4.setName("Ver");
            pi4.setValue(G.WSVer);
            pi4.setType(int.class);
            o.addProperty(pi4);
            SoapSerializationEnvelope se = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            se.dotNet = true;
            se.setOutputSoapObject(o);
            HttpTransportSE httpSE = new HttpTransportSE(payURL);
            try {
                httpSE.call(NAMESPACE + "CheckGiftState", se);
                SoapPrimitive primitive = (SoapPrimitive) se.getResponse();
                return primitive.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return e.getMessage();
            }
        } catch (Exception e) {
            return e.toString();
        }
    }

    /**
     * Calls "RequestActive", inserting a Serial element between ProdCode and DeviceID; errors come
     * back as text, as in ReActive.
     */
    public static String requestActive(int appCode, String serial, String deviceId, String ad) {

        try {
            SoapObject o = new SoapObject(NAMESPACE, "RequestActive");
            PropertyInfo pi = new PropertyInfo();
            PropertyInfo pi2 = new PropertyInfo();
            PropertyInfo pi3 = new PropertyInfo();
            PropertyInfo pi4 = new PropertyInfo();
            PropertyInfo pi5 = new PropertyInfo();
            pi.setName("ProdCode");
            pi.setValue(appCode);
            pi.setType(int.class);
            o.addProperty(pi);
            // Serial is the second element; moving this block changes the XML order the service
            // receives.
            pi2.setName("Serial");
            pi2.setValue(serial);
            pi2.setType(String.class);
            o.addProperty(pi2);
            pi3.setName("DeviceID");
            pi3.setValue(deviceId);
            pi3.setType(String.class);
            o.addProperty(pi3);
            pi4.setName("AdditionalData");
            pi4.setValue(ad);
            pi4.setType(String.class);
            o.addProperty(pi4);
            pi5.setName("Ver");
            pi5.setValue(G.WSVer);
            pi5.setType(int.class);
            o.addProperty(pi5);
            SoapSerializationEnvelope se = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            se.dotNet = true;
            se.setOutputSoapObject(o);
            HttpTransportSE httpSE = new HttpTransportSE(payURL);
            try {
                httpSE.call(NAMESPACE + "RequestActive", se);
                SoapPrimitive primitive = (SoapPrimitive) se.getResponse();
                return primitive.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return e.getMessage();
            }
        } catch (Exception e) {
            return e.toString();
        }
    }

    /**
     * Calls the operation "RequestDirectActive2" (not "RequestDirectActive") with six elements in
     * the order ProdCode, UserInfo, RefCode, DeviceID, AdditionalData, Ver.
     */
    public static String requestDirectActive(int appCode, String serial, String refId, String deviceId, String ad) {
        try {
            SoapObject o = new SoapObject(NAMESPACE, "RequestDirectActive2");
            PropertyInfo pi = new PropertyInfo();
            PropertyInfo pi2 = new PropertyInfo();
            // pi6 is declared out of sequence, but the order that matters is the order of the
            // addProperty calls below, which puts RefCode third.
            PropertyInfo pi6 = new PropertyInfo();
            PropertyInfo pi3 = new PropertyInfo();
            PropertyInfo pi4 = new PropertyInfo();
            PropertyInfo pi5 = new PropertyInfo();
            pi.setName("ProdCode");
            pi.setValue(appCode);
            pi.setType(int.class);
            o.addProperty(pi);
            // The serial argument goes out under the element name "UserInfo".
            pi2.setName("UserInfo");
            pi2.setValue(serial);
            pi2.setType(String.class);
            o.addProperty(pi2);
            // refId goes out as RefCode, right after UserInfo.
            pi6.setName("RefCode");
            pi6.setValue(refId);
            pi6.setType(String.class);
            o.addProperty(pi6);
            pi3.setName("DeviceID");
            pi3.setValue(deviceId);
            pi3.setType(String.class);
            o.addProperty(pi3);
            pi4.setName("AdditionalData");
            pi4.setValue(ad);
            pi4.setType(String.class);
            o.addProperty(pi4);
            pi5.setName("Ver");
            pi5.setValue(G.WSVer);
            pi5.setType(int.class);
            o.addProperty(pi5);
            SoapSerializationEnvelope se = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            se.dotNet = true;
            se.setOutputSoapObject(o);
            HttpTransportSE httpSE = new HttpTransportSE(payURL);
            try {
                httpSE.call(NAMESPACE + "RequestDirectActive2", se);
                SoapPrimitive primitive = (SoapPrimitive) se.getResponse();
                return primitive.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return e.getMessage();
            }
        } catch (Exception e) {
            return e.toString();
        }
    }

    /**
     * Calls "RequestGiftActive" with six elements; packCode is sent as GiftID and serial as Pass,
     * followed by DeviceID, AdditionalData and Ver.
     */
    public static String requestGiftActive(int appCode, int packCode, String serial, String deviceId, String ad) {

        try {
            SoapObject o = new SoapObject(NAMESPACE, "RequestGiftActive");
            PropertyInfo pi = new PropertyInfo();
            PropertyInfo pi2 = new PropertyInfo();
            PropertyInfo pi3 = new PropertyInfo();
            PropertyInfo pi4 = new PropertyInfo();
            PropertyInfo pi5 = new PropertyInfo();
            PropertyInfo pi6 = new PropertyInfo();

            pi.setName("ProdCode");
            pi.setValue(appCode);
            pi.setType(int.class);
            o.addProperty(pi);

            // packCode is passed in as an int and boxed before it is sent as GiftID.
            pi2.setName("GiftID");
            pi2.setValue(packCode);
            pi2.setType(String.class);
            o.addProperty(pi2);

            // The serial argument goes out under the element name "Pass".
            pi3.setName("Pass");
            pi3.setValue(serial);
            pi3.setType(String.class);
            o.addProperty(pi3);

            pi4.setName("DeviceID");
            pi4.setValue(deviceId);
            pi4.setType(String.class);
            o.addProperty(pi4);

            pi5.setName("AdditionalData");
            pi5.setValue(ad);
            pi5.setType(String.class);
            o.addProperty(pi5);

            pi6.setName("Ver");
            pi6.setValue(G.WSVer);
            pi6.setType(int.class);
            o.addProperty(pi6);

            SoapSerializationEnvelope se = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            se.dotNet = true;
            se.setOutputSoapObject(o);
            HttpTransportSE httpSE = new HttpTransportSE(payURL);
            try {
                httpSE.call(NAMESPACE + "RequestGiftActive", se);
                SoapPrimitive primitive = (SoapPrimitive) se.getResponse();
                return primitive.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return e.getMessage();
            }
        } catch (Exception e) {
            return e.toString();
        }
    }

    /**
     * Calls "GetGiftSerial", with ProcessID as the first element and then the usual ProdCode,
     * DeviceID, AdditionalData and Ver.
     */
    public static String GetGiftSerial(int appCode, String deviceId, String ad, String processId) {
        SoapObject o1 = new SoapObject(NAMESPACE, "GetGiftSerial");

        PropertyInfo pi = new PropertyInfo();
        PropertyInfo pi1 = new PropertyInfo();
        PropertyInfo pi2 = new PropertyInfo();
        PropertyInfo pi3 = new PropertyInfo();
        PropertyInfo pi4 = new PropertyInfo();

        // Unlike the earlier methods, ProcessID comes before ProdCode in this request.
        pi.setName("ProcessID");
        pi.setValue(processId);
        pi.setType(String.class);
        o1.addProperty(pi);

        pi1.setName("ProdCode");
        pi1.setValue(appCode);
        pi1.setType(int.class);
        o1.addProperty(pi1);

        pi2.setName("DeviceID");
        pi2.setValue(deviceId);
        pi2.setType(String.class);
        o1.addProperty(pi2);

        pi3.setName("AdditionalData");
        pi3.setValue(ad);
        pi3.setType(String.class);
        o1.addProperty(pi3);

        pi4.setName("Ver");
        pi4.setValue(G.WSVer);
        pi4.setType(int.class);
        o1.addProperty(pi4);

        SoapSerializationEnvelope env = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        env.dotNet = true;
        env.setOutputSoapObject(o1);

        HttpTransportSE httpTransport = new HttpTransportSE(payURL);

        // There is only one try here; building the request sits outside it, so any exception
        // thrown there would reach the caller instead of being returned.
        try {
            httpTransport.call(NAMESPACE + "GetGiftSerial", env);
            SoapPrimitive primitive = (SoapPrimitive) env.getResponse();
            return primitive.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Failures return toString(), so error text begins with the exception class name; the
            // message-only form used elsewhere does not occur in this method.
            return e.toString();
        }
    }

    /**
     * Sends ProcessID, ProdCode, Serial, DeviceID, AdditionalData and Ver to "VerifyActive", with
     * the same single try and toString() error text as GetGiftSerial.
     */
    public static String verifyActive(int appCode, String serial, String deviceId, String ad, String processId) {
        SoapObject o1 = new SoapObject(NAMESPACE, "VerifyActive");

        PropertyInfo pi = new PropertyInfo();
        PropertyInfo pi1 = new PropertyInfo();
        PropertyInfo pi2 = new PropertyInfo();
        PropertyInfo pi3 = new PropertyInfo();
        PropertyInfo pi4 = new PropertyInfo();
        PropertyInfo pi5 = new PropertyInfo();

        pi.setName("ProcessID");
        pi.setValue(processId);
        pi.setType(String.class);
        o1.addProperty(pi);

        pi1.setName("ProdCode");
        pi1.setValue(appCode);
        pi1.setType(int.class);
        o1.addProperty(pi1);

        pi2.setName("Serial");
        pi2.setValue(serial);
        pi2.setType(String.class);
        o1.addProperty(pi2);

        pi3.setName("DeviceID");
        pi3.setValue(deviceId);
        pi3.setType(String.class);
        o1.addProperty(pi3);

        pi4.setName("AdditionalData");
        pi4.setValue(ad);
        pi4.setType(String.class);
        o1.addProperty(pi4);

        pi5.setName("Ver");
        pi5.setValue(G.WSVer);
        pi5.setType(int.class);
        o1.addProperty(pi5);

        SoapSerializationEnvelope env = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        env.dotNet = true;
        env.setOutputSoapObject(o1);

        HttpTransportSE httpTransport = new HttpTransportSE(payURL);

        try {
            httpTransport.call(NAMESPACE + "VerifyActive", env);
            SoapPrimitive primitive = (SoapPrimitive) env.getResponse();
            return primitive.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return e.toString();
        }
    }

    /**
     * Has the same property list and error handling as verifyActive; only the operation name
     * "SubmitActive" differs.
     */
    public static String submitActive(int appCode, String serial, String deviceId, String ad, String processId) {
        SoapObject o1 = new SoapObject(NAMESPACE, "SubmitActive");

        PropertyInfo pi = new PropertyInfo();
        PropertyInfo pi1 = new PropertyInfo();
        PropertyInfo pi2 = new PropertyInfo();
        PropertyInfo pi3 = new PropertyInfo();
        PropertyInfo pi4 = new PropertyInfo();
        PropertyInfo pi5 = new PropertyInfo();

        pi.setName("ProcessID");
        pi.setValue(processId);
        pi.setType(String.class);
        o1.addProperty(pi);

        pi1.setName("ProdCode");
        pi1.setValue(appCode);
        pi1.setType(int.class);
        o1.addProperty(pi1);

        pi2.setName("Serial");
        pi2.setValue(serial);
        pi2.setType(String.class);
        o1.addProperty(pi2);

        pi3.setName("DeviceID");
        pi3.setValue(deviceId);
        pi3.setType(String.class);
        o1.addProperty(pi3);

        pi4.setName("AdditionalData");
        pi4.setValue(ad);
        pi4.setType(String.class);
        o1.addProperty(pi4);

        pi5.setName("Ver");
        pi5.setValue(G.WSVer);
        pi5.setType(int.class);
        o1.addProperty(pi5);

        SoapSerializationEnvelope env = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        env.dotNet = true;
        env.setOutputSoapObject(o1);

        HttpTransportSE httpTransport = new HttpTransportSE(payURL);

        try {
            httpTransport.call(NAMESPACE + "SubmitActive", env);
            SoapPrimitive primitive = (SoapPrimitive) env.getResponse();
            return primitive.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return e.toString();
        }
    }

    /**
     * Sends only Ver to the operation "GetPackInfoNew" and returns the reply. Errors are returned
     * as comma-prefixed codes, so a caller that splits on commas gets a negative first field on
     * failure.
     */
    public static String GetPackInfo() {
        try {
            // The Java method is GetPackInfo, but the remote operation is "GetPackInfoNew"; both
            // this line and the call below use that name.
            SoapObject o = new SoapObject(NAMESPACE, "GetPackInfoNew");
            PropertyInfo pi3 = new PropertyInfo();
            pi3.setName("Ver");
            pi3.setValue(G.WSVer);
            pi3.setType(int.class);
            o.addProperty(pi3);
            SoapSerializationEnvelope se = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            se.dotNet = true;
            se.setOutputSoapObject(o);
            HttpTransportSE httpSE = new HttpTransportSE(payURL);
            try {
                httpSE.call(NAMESPACE + "GetPackInfoNew", se);
                SoapPrimitive primitive = (SoapPrimitive) se.getResponse();
                return primitive.toString();
            } catch (Exception e) {
                e.printStackTrace();
                // A failed call gives "-1," plus the message, e.g. "-1,timeout"; a null message
                // gives "-1,null" through string concatenation.
                return "-1," + e.getMessage();
            }
        } catch (Exception e) {
            // A failure while building the request gives "-2," plus toString(), so the first field
            // separates build failures (-2) from call failures (-1).
            return "-2," + e.toString();
        }
    }

    /**
     * Calls "SetGiftInfo" with ProdCode, DeviceID, Mode, Info, AdditionalData and Ver, using the
     * same "-1,"/"-2," error prefixes as GetPackInfo.
     */
    public static String SetGiftInfo(int appCode, String deviceId, int packId, String text, String ad) {
        try {
            SoapObject o = new SoapObject(NAMESPACE, "SetGiftInfo");
            PropertyInfo pi = new PropertyInfo();
            PropertyInfo pi2 = new PropertyInfo();
            PropertyInfo pi3 = new PropertyInfo();
            PropertyInfo pi4 = new PropertyInfo();
            PropertyInfo pi5 = new PropertyInfo();
            PropertyInfo pi6 = new PropertyInfo();
            pi.setName("ProdCode");
            pi.setValue(appCode);
            pi.setType(int.class);
            o.addProperty(pi);
            pi2.setName("DeviceID");
            pi2.setValue(deviceId);
            pi2.setType(String.class);
            o.addProperty(pi2);
            // The packId argument is sent as the integer element "Mode".
            pi3.setName("Mode");
            pi3.setValue(packId);
            pi3.setType(int.class);
            o.addProperty(pi3);
            // The free text goes out as "Info", before AdditionalData.
            pi4.setName("Info");
            pi4.setValue(text);
            pi4.setType(String.class);
            o.addProperty(pi4);
            pi5.setName("AdditionalData");
            pi5.setValue(ad);
            pi5.setType(String.class);
            o.addProperty(pi5);
            pi6.setName("Ver");
            pi6.setValue(G.WSVer);
            pi6.setType(int.class);
            o.addProperty(pi6);
            SoapSerializationEnvelope se = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            se.dotNet = true;
            se.setOutputSoapObject(o);
            HttpTransportSE httpSE = new HttpTransportSE(payURL);
            try {
                httpSE.call(NAMESPACE + "SetGiftInfo", se);
                SoapPrimitive primitive = (SoapPrimitive) se.getResponse();
                return primitive.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return "-1," + e.getMessage();
            }
        } catch (Exception e) {
            return "-2," + e.toString();
        }
    }

    /**
     * Calls "GetClientInfo" with ProdCode, DeviceID, GiftID (packId as int), AdditionalData and
     * Ver; errors use the "-1,"/"-2," prefixes.
     */
    public static String GetClientInfo(int appCode, String deviceId, int packId, String ad) {
        try {
            SoapObject o = new SoapObject(NAMESPACE, "GetClientInfo");
            PropertyInfo pi = new PropertyInfo();
            PropertyInfo pi2 = new PropertyInfo();
            PropertyInfo pi3 = new PropertyInfo();
            PropertyInfo pi4 = new PropertyInfo();
            PropertyInfo pi5 = new PropertyInfo();
            pi.setName("ProdCode");
            pi.setValue(appCode);
            pi.setType(int.class);
            o.addProperty(pi);
            pi2.setName("DeviceID");
            pi2.setValue(deviceId);
            pi2.setType(String.class);
            o.addProperty(pi2);
            pi3.setName("GiftID");
            pi3.setValue(packId);
            pi3.setType(int.class);
            o.addProperty(pi3);
            pi4.setName("AdditionalData");
            pi4.setValue(ad);
            pi4.setType(String.class);
            o.addProperty(pi4);
            pi5.setName("Ver");
            pi5.setValue(G.WSVer);
            pi5.setType(int.class);
            o.addProperty(pi5);
            SoapSerializationEnvelope se = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            se.dotNet = true;
            se.setOutputSoapObject(o);
            HttpTransportSE httpSE = new HttpTransportSE(payURL);
            try {
                httpSE.call(NAMESPACE + "GetClientInfo", se);
                SoapPrimitive primitive = (SoapPrimitive) se.getResponse();
                return primitive.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return "-1," + e.getMessage();
            }
        } catch (Exception e) {
            return "-2," + e.toString();
        }
    }

    /**
     * Same elements and error prefixes as GetClientInfo; only the operation name "GetChartInfo"
     * differs.
     */
    public static String GetChartInfo(int appCode, String deviceId, int packId, String ad) {
        try {
            SoapObject o = new SoapObject(NAMESPACE, "GetChartInfo");
            PropertyInfo pi = new PropertyInfo();
            PropertyInfo pi2 = new PropertyInfo();
            PropertyInfo pi3 = new PropertyInfo();
            PropertyInfo pi4 = new PropertyInfo();
            PropertyInfo pi5 = new PropertyInfo();
            pi.setName("ProdCode");
            pi.setValue(appCode);
            pi.setType(int.class);
            o.addProperty(pi);
            pi2.setName("DeviceID");
            pi2.setValue(deviceId);
            pi2.setType(String.class);
            o.addProperty(pi2);
            pi3.setName("GiftID");
            pi3.setValue(packId);
            pi3.setType(int.class);
            o.addProperty(pi3);
            pi4.setName("AdditionalData");
            pi4.setValue(ad);
            pi4.setType(String.class);
            o.addProperty(pi4);
            pi5.setName("Ver");
            pi5.setValue(G.WSVer);
            pi5.setType(int.class);
            o.addProperty(pi5);
            SoapSerializationEnvelope se = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            se.dotNet = true;
            se.setOutputSoapObject(o);
            HttpTransportSE httpSE = new HttpTransportSE(payURL);
            try {
                httpSE.call(NAMESPACE + "GetChartInfo", se);
                SoapPrimitive primitive = (SoapPrimitive) se.getResponse();
                return primitive.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return "-1," + e.getMessage();
            }
        } catch (Exception e) {
            return "-2," + e.toString();
        }
    }

    /**
     * Sends DeviceID and Ver to "GiftState" and parses the reply as an int, e.g. a reply of "3"
     * returns 3. Every failure, including a reply that is not a number, returns -1, so a server
     * answer of -1 looks the same as an error.
     */
    public static int GiftState(String deviceId) {
        try {
            SoapObject o = new SoapObject(NAMESPACE, "GiftState");
            PropertyInfo pi2 = new PropertyInfo();
            PropertyInfo pi5 = new PropertyInfo();
            pi2.setName("DeviceID");
            pi2.setValue(deviceId);
            pi2.setType(String.class);
            o.addProperty(pi2);
            pi5.setName("Ver");
            pi5.setValue(G.WSVer);
            pi5.setType(int.class);
            o.addProperty(pi5);
            SoapSerializationEnvelope se = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            se.dotNet = true;
            se.setOutputSoapObject(o);
            HttpTransportSE httpSE = new HttpTransportSE(payURL);
            try {
                httpSE.call(NAMESPACE + "GiftState", se);
                SoapPrimitive primitive = (SoapPrimitive) se.getResponse();
                // Integer.parseInt throws NumberFormatException on empty or non-numeric text, and
                // that lands in the catch below as -1.
                return Integer.parseInt(primitive.toString());
            } catch (Exception e) {
                e.printStackTrace();
                // The stack trace is printed but its details are dropped; the caller sees only -1.
                return -1;
            }
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Maps a numeric store id to the prefix that MarketIsValidate puts in front of "IsValidate".
     * The id is used directly as an array index, so it must be between 0 and 17; anything outside
     * that range throws ArrayIndexOutOfBoundsException.
     */
    public static String GetMarketName(int marketId){
        // An empty entry turns into an operation name of just "IsValidate"; only the indices with
        // non-empty entries form a distinct operation name.
        String[] names = { "", "", "", "", "Bazaar", "Play", "", "Iranapps", "Myket", "Charkhoone", "", "", "", "", "", "", "", "" };
        return names[marketId];
    }
    /**
     * Checks a store purchase. arr must hold six strings: store id, package name, product id,
     * purchase token, and two values passed back unchanged. The result is {status, store id,
     * arr[4], arr[5]}, where the status is the server's numeric reply, or "-1" on any failure.
     */
    public static String[] MarketIsValidate(String[] arr) {
        // If the length is wrong, it returns a four-element array whose status is "-2", whose
        // second slot is "-1" and whose last two slots are empty, since arr[4] and arr[5] may not
        // exist.
        if (arr.length != 6) return new String[] { "-2",  "-1", "", ""};

        try {
            // Builds the operation name from the store id, e.g. arr[0] = "7" picks names[7] and
            // appends "IsValidate". A non-numeric id or an index out of range goes to the outer
            // catch.
            String methodName = GetMarketName(Integer.parseInt(arr[0])) + "IsValidate";
            String PackageName = arr[1];
            String ProductId = arr[2];
            String PurchaseToken = arr[3];
            // The same computed name is used for the request element here and for the SOAPAction
            // below, so both always point to the same operation.
            SoapObject o = new SoapObject(NAMESPACE, methodName);
            PropertyInfo pi = new PropertyInfo();
            PropertyInfo pi2 = new PropertyInfo();
            PropertyInfo pi3 = new PropertyInfo();
            PropertyInfo pi4 = new PropertyInfo();

            pi.setName("PackageName");
            pi.setValue(PackageName);
            pi.setType(String.class);
            o.addProperty(pi);

            pi2.setName("ProductId");
            pi2.setValue(ProductId);
            pi2.setType(String.class);
            o.addProperty(pi2);

            pi3.setName("PurchaseToken");
            pi3.setValue(PurchaseToken);
            pi3.setType(String.class);
            o.addProperty(pi3);

            pi4.setName("Ver");
            pi4.setValue(G.WSVer);
            pi4.setType(int.class);
            o.addProperty(pi4);

            SoapSerializationEnvelope se = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            se.dotNet = true;
            se.setOutputSoapObject(o);
            HttpTransportSE httpSE = new HttpTransportSE(payURL);

            try {
                httpSE.call(NAMESPACE + methodName, se);
                SoapPrimitive primitive = (SoapPrimitive) se.getResponse();
                // The parsed value is thrown away; the parse only ensures that a non-numeric reply
                // becomes status "-1" instead of being passed on.
                Integer.parseInt(primitive.toString());
                // Example: a reply of "1" to arr = {"7","p","q","t","a","b"} returns
                // {"1","7","a","b"}; the reply text is kept as a string.
                return new String[] { primitive.toString(),  arr[0], arr[4], arr[5] };
            } catch (Exception e) {
                e.printStackTrace();
                // The store id and the two pass-through values are still returned, so callers can
                // match the failure to its purchase.
                return new String[] { "-1",  arr[0], arr[4], arr[5] };
            }
        } catch (Exception e) {
            // This covers request-building failures, including a bad store id; arr[0], arr[4] and
            // arr[5] are safe to read because the length was already checked.
            return new String[] { "-1",  arr[0], arr[4], arr[5] };
        }
    }
    /**
     * Calls "SetDeviceActiveMode" with six elements and parses the reply as an int. A failed call
     * or a non-numeric reply gives -200; a failure while building the request gives -300; so those
     * two values cannot be told apart from real server replies.
     */
    public static int SetDeviceActiveMode(int appCode, String deviceId, int mode, int discountCode, String payLoad) {
        try {
            SoapObject o = new SoapObject(NAMESPACE, "SetDeviceActiveMode");
            PropertyInfo pi = new PropertyInfo();
            PropertyInfo pi2 = new PropertyInfo();
            PropertyInfo pi3 = new PropertyInfo();
            PropertyInfo pi4 = new PropertyInfo();
            PropertyInfo pi5 = new PropertyInfo();
            PropertyInfo pi6 = new PropertyInfo();

            pi.setName("ProdCode");
            pi.setValue(appCode);
            pi.setType(int.class);
            o.addProperty(pi);

            pi2.setName("DeviceID");
            pi2.setValue(deviceId);
            pi2.setType(String.class);
            o.addProperty(pi2);

            pi3.setName("Mode");
            pi3.setValue(mode);
            pi3.setType(int.class);
            o.addProperty(pi3);

            // The discountCode argument is sent as the integer element "Type".
            pi4.setName("Type");
            pi4.setValue(discountCode);
            pi4.setType(int.class);
            o.addProperty(pi4);

            // payLoad goes out as "UserInfo".
            pi5.setName("UserInfo");
            pi5.setValue(payLoad);
            pi5.setType(String.class);
            o.addProperty(pi5);

            pi6.setName("Ver");
            pi6.setValue(G.WSVer);
            pi6.setType(int.class);
            o.addProperty(pi6);

            SoapSerializationEnvelope se = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            se.dotNet = true;
            se.setOutputSoapObject(o);
            HttpTransportSE httpSE = new HttpTransportSE(payURL);

            try {
                httpSE.call(NAMESPACE + "SetDeviceActiveMode", se);
                SoapPrimitive primitive = (SoapPrimitive) se.getResponse();
                // The reply must be plain integer text; e.g. "0" returns 0, while "ok" throws and
                // gives -200.
                return Integer.parseInt(primitive.toString());
            } catch (Exception e) {
                e.printStackTrace();
                return -200;
            }
        } catch (Exception e) {
            return -300;
        }
    }
    /**
     * Calls "SetDeviceActiveModeByProfile" and returns the reply as a string. The error codes are
     * the strings "-200" (call or response) and "-300" (building the request).
     */
    public static String SetDeviceActiveModeByProfile(int appCode, String ProfileIds, int ReagentType, int mode, String payLoad) {
        try {
            SoapObject o = new SoapObject(NAMESPACE, "SetDeviceActiveModeByProfile");
            PropertyInfo pi = new PropertyInfo();
            PropertyInfo pi2 = new PropertyInfo();
            PropertyInfo pi3 = new PropertyInfo();
            PropertyInfo pi4 = new PropertyInfo();
            PropertyInfo pi5 = new PropertyInfo();
            PropertyInfo pi6 = new PropertyInfo();

            pi.setName("ProdCode");
            pi.setValue(appCode);
            pi.setType(int.class);
            o.addProperty(pi);

            // ProfileIds goes out under the element name "DeviceID".
            pi2.setName("DeviceID");
            pi2.setValue(ProfileIds);
            pi2.setType(String.class);
            o.addProperty(pi2);

            // ReagentType is sent as "Mode" and, below, mode is sent as "Type"; this pairing of
            // arguments to names is what the service receives.
            pi3.setName("Mode");
            pi3.setValue(ReagentType);
            pi3.setType(int.class);
            o.addProperty(pi3);

            pi4.setName("Type");
            pi4.setValue(mode);
            pi4.setType(int.class);
            o.addProperty(pi4);

            pi5.setName("UserInfo");
            pi5.setValue(payLoad);
            pi5.setType(String.class);
            o.addProperty(pi5);

            pi6.setName("Ver");
            pi6.setValue(G.WSVer);
            pi6.setType(int.class);
            o.addProperty(pi6);

            SoapSerializationEnvelope se = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            se.dotNet = true;
            se.setOutputSoapObject(o);
            HttpTransportSE httpSE = new HttpTransportSE(payURL);

            try {
                httpSE.call(NAMESPACE + "SetDeviceActiveModeByProfile", se);
                SoapPrimitive primitive = (SoapPrimitive) se.getResponse();
                // The reply is not parsed, so non-numeric text is passed through unchanged, unlike
                // SetDeviceActiveMode.
                return primitive.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return "-200";
            }
        } catch (Exception e) {
            return "-300";
        }
    }


    /**
     * Sends ProdCode, DeviceID (the profile id) and Ver to "GetActiveMode" and returns the reply
     * text; both failure paths return "-1", so a server reply of "-1" looks the same as an error.
     */
    public static String GetActiveMode(int appcode, String profileId) {
        try {
            SoapObject o = new SoapObject(NAMESPACE, "GetActiveMode");
            PropertyInfo pi = new PropertyInfo();
            PropertyInfo pi2 = new PropertyInfo();
            PropertyInfo pi3 = new PropertyInfo();

            pi.setName("ProdCode");
            pi.setValue(appcode);
            pi.setType(String.class);
            o.addProperty(pi);

            // The profileId argument goes out under the element name "DeviceID".
            pi2.setName("DeviceID");
            pi2.setValue(profileId);
            pi2.setType(String.class);
            o.addProperty(pi2);

            pi3.setName("Ver");
            pi3.setValue(G.WSVer);
            pi3.setType(int.class);
            o.addProperty(pi3);

            SoapSerializationEnvelope se = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            se.dotNet = true;
            se.setOutputSoapObject(o);
            HttpTransportSE httpSE = new HttpTransportSE(payURL);

            try {
                httpSE.call(NAMESPACE + "GetActiveMode", se);
                SoapPrimitive primitive = (SoapPrimitive) se.getResponse();
                return primitive.toString();
            } catch (Exception e) {
                e.printStackTrace();
                // The stack trace is printed but not returned; the caller sees only "-1".
                return "-1";
            }
        } catch (Exception e) {
            return "-1";
        }
    }
    /**
     * Has the same elements and "-1" error value as GetActiveMode; only the operation name
     * "ReagentProfile" differs.
     */
    public static String ReagentProfile(int appcode, String profileId) {
        try {
            SoapObject o = new SoapObject(NAMESPACE, "ReagentProfile");
            PropertyInfo pi = new PropertyInfo();
            PropertyInfo pi2 = new PropertyInfo();
            PropertyInfo pi3 = new PropertyInfo();

            pi.setName("ProdCode");
            pi.setValue(appcode);
            pi.setType(String.class);
            o.addProperty(pi);

            pi2.setName("DeviceID");
            pi2.setValue(profileId);
            pi2.setType(String.class);
            o.addProperty(pi2);

            pi3.setName("Ver");
            pi3.setValue(G.WSVer);
            pi3.setType(int.class);
            o.addProperty(pi3);

            SoapSerializationEnvelope se = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            se.dotNet = true;
            se.setOutputSoapObject(o);
            HttpTransportSE httpSE = new HttpTransportSE(payURL);

            try {
                httpSE.call(NAMESPACE + "ReagentProfile", se);
                SoapPrimitive primitive = (SoapPrimitive) se.getResponse();
                return primitive.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return "-1";
            }
        } catch (Exception e) {
            return "-1";
        }
    }

    /**
     * Extends the GetActiveMode request with a "Sheba" element placed before Ver, calls
     * "ReagentSheba" and returns "-1" on any failure.
     */
    public static String ReagentSheba(int appcode, String profileId, String accountId) {
        try {
            SoapObject o = new SoapObject(NAMESPACE, "ReagentSheba");
            PropertyInfo pi = new PropertyInfo();
            PropertyInfo pi2 = new PropertyInfo();
            PropertyInfo pi3 = new PropertyInfo();
            PropertyInfo pi4 = new PropertyInfo();

            pi.setName("ProdCode");
            pi.setValue(appcode);
            pi.setType(String.class);
            o.addProperty(pi);

            pi2.setName("DeviceID");
            pi2.setValue(profileId);
            pi2.setType(String.class);
            o.addProperty(pi2);

            // accountId goes out under the element name "Sheba", third in the element order.
            pi3.setName("Sheba");
            pi3.setValue(accountId);
            pi3.setType(String.class);
            o.addProperty(pi3);

            pi4.setName("Ver");
            pi4.setValue(G.WSVer);
            pi4.setType(int.class);
            o.addProperty(pi4);

            SoapSerializationEnvelope se = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            se.dotNet = true;
            se.setOutputSoapObject(o);
            HttpTransportSE httpSE = new HttpTransportSE(payURL);

            try {
                httpSE.call(NAMESPACE + "ReagentSheba", se);
                SoapPrimitive primitive = (SoapPrimitive) se.getResponse();
                return primitive.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return "-1";
            }
        } catch (Exception e) {
            return "-1";
        }
    }

}
