/*
 * Serves Exchange Web Services SOAP requests on a loopback port from in-memory mailboxes, one
 * message list per lowercased address, and checks Basic credentials for a single account; unlike
 * Exchange, it keeps no read state, no changing change keys and no transport headers.
 */
package de.dorrotix.testservers;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stands in for a Microsoft Exchange server's EWS endpoint (Exchange Web Services, SOAP over HTTP),
 * for tests only: one account with Basic auth on 127.0.0.1, and mailboxes kept in memory, one per
 * address, each with the folders inbox, drafts, sentitems and deleteditems. It answers the
 * operations the app makes through ews-java-api, for real over those mailboxes: CreateItem
 * (SendOnly, or SaveOnly to drafts), CreateAttachment, SendItem, FindItem (subject contains, Or of
 * such), GetItem (with internet headers and attachment list), GetAttachment (content) and
 * DeleteItem (MoveToDeletedItems or hard). A message sent is delivered to the inbox of each
 * recipient; the sender keeps a copy in sentitems when SendItem asks for it.
 */
public class EwsServer {

    private static final String M = "http://schemas.microsoft.com/exchange/services/2006/messages";
    private static final String T = "http://schemas.microsoft.com/exchange/services/2006/types";

    /** A file attachment. */
    public static class Attachment {
        public final String id = UUID.randomUUID().toString();
        public String name;
        public String contentType;
        public byte[] content;
    }

    /** A message in a folder. */
    public static class Message {
        public final String id = UUID.randomUUID().toString();
        public String folder;
        public String subject = "";
        public String body = "";
        public String from;
        public final List<String> to = new ArrayList<>();
        /** internet headers, as the sender set them (extended properties of the InternetHeaders set) */
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final List<Attachment> attachments = new ArrayList<>();
        public Instant received = Instant.now().truncatedTo(ChronoUnit.SECONDS);

        Message copyTo(String folder) {
            Message m = new Message();
            m.folder = folder;
            m.subject = subject;
            m.body = body;
            m.from = from;
            m.to.addAll(to);
            m.headers.putAll(headers);
            for (Attachment a : attachments) {
                Attachment c = new Attachment();
                c.name = a.name;
                c.contentType = a.contentType;
                c.content = a.content;
                m.attachments.add(c);
            }
            return m;
        }
    }

    private final String address;
    private final Map<String, List<Message>> mailboxes = new LinkedHashMap<>();
    private HttpServer server;

    /** The account address with its user name and password. */
    public EwsServer(String address, String user, String password) {
        this.address = address;
        this.user = user;
        this.password = password;
    }

    private final String user;
    private final String password;

    public synchronized EwsServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/EWS/Exchange.asmx", this::handle).setAuthenticator(new BasicAuthenticator("EWS") {
            @Override
            public boolean checkCredentials(String u, String p) {
                return user.equals(u) && password.equals(p);
            }
        });
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The endpoint, as autodiscover would have found it. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/EWS/Exchange.asmx";
    }

    /** The messages in a folder (inbox, drafts, sentitems, deleteditems) of the mailbox of address. */
    public synchronized List<Message> folder(String mailbox, String folder) {
        List<Message> found = new ArrayList<>();
        for (Message m : mailbox(mailbox)) {
            if (m.folder.equals(folder)) found.add(m);
        }
        return found;
    }

    /** Delivers a message from outside into the inbox of each of its recipients. */
    public synchronized void deliver(Message m) {
        for (String rcpt : m.to) mailbox(rcpt).add(m.copyTo("inbox"));
    }

    private List<Message> mailbox(String mailbox) {
        return mailboxes.computeIfAbsent(mailbox.toLowerCase(), k -> new ArrayList<>());
    }

    private Message item(String id) {
        for (Message m : mailbox(address)) {
            if (m.id.equals(id)) return m;
        }
        return null;
    }

    private Attachment attachment(String id) {
        for (Message m : mailbox(address)) {
            for (Attachment a : m.attachments) {
                if (a.id.equals(id)) return a;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------
    private void handle(HttpExchange ex) throws IOException {
        byte[] answer;
        int code = 200;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes()));
            Element body = child(doc.getDocumentElement(), "Body");
            Element op = firstElement(body);
            String out;
            synchronized (this) {
                out = operation(op);
            }
            answer = envelope(op.getLocalName() + "Response", out).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            code = 500;
            // Every failure, including an unknown operation or a restriction it does not serve,
            // becomes an HTTP 500 s:Client Fault; Exchange reports most per-item errors as Error
            // response messages under HTTP 200.
            answer = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><s:Fault>"
                    + "<faultcode>s:Client</faultcode><faultstring>" + esc(String.valueOf(e)) + "</faultstring></s:Fault></s:Body></s:Envelope>")
                    .getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(code, answer.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(answer);
        }
    }

    private String operation(Element op) {
        switch (op.getLocalName()) {
            case "CreateItem": return createItem(op);
            case "CreateAttachment": return createAttachment(op);
            case "SendItem": return sendItem(op);
            case "FindItem": return findItem(op);
            case "GetItem": return getItem(op);
            case "GetAttachment": return getAttachment(op);
            case "DeleteItem": return deleteItem(op);
            default: throw new IllegalArgumentException("operation not served: " + op.getLocalName());
        }
    }

    private String createItem(Element op) {
        String disposition = op.getAttribute("MessageDisposition");
        StringBuilder out = new StringBuilder();
        for (Element msg : elements(child(op, "Items"), "Message")) {
            Message m = new Message();
            m.from = address;
            Element subject = child(msg, "Subject");
            if (subject != null) m.subject = subject.getTextContent();
            Element body = child(msg, "Body");
            if (body != null) m.body = body.getTextContent();
            for (Element prop : elements(msg, "ExtendedProperty")) {
                Element uri = child(prop, "ExtendedFieldURI");
                if ("InternetHeaders".equals(uri.getAttribute("DistinguishedPropertySetId")))
                    m.headers.put(uri.getAttribute("PropertyName"), child(prop, "Value").getTextContent());
            }
            Element to = child(msg, "ToRecipients");
            if (to != null) {
                for (Element mb : elements(to, "Mailbox")) m.to.add(child(mb, "EmailAddress").getTextContent());
            }
            // Every disposition except SendOnly, SendAndSaveCopy included, only saves the message
            // to drafts; Exchange would also send a SendAndSaveCopy message.
            if ("SendOnly".equals(disposition)) {
                deliver(m);
                out.append(success("CreateItem", "<m:Items/>"));
            } else {
                m.folder = "drafts";
                mailbox(address).add(m);
                out.append(success("CreateItem", "<m:Items><t:Message>" + itemId(m) + "</t:Message></m:Items>"));
            }
        }
        return out.toString();
    }

    private String createAttachment(Element op) {
        Message m = item(child(op, "ParentItemId").getAttribute("Id"));
        StringBuilder out = new StringBuilder();
        for (Element fa : elements(child(op, "Attachments"), "FileAttachment")) {
            Attachment a = new Attachment();
            a.name = text(fa, "Name");
            a.contentType = text(fa, "ContentType");
            a.content = Base64.getMimeDecoder().decode(text(fa, "Content"));
            m.attachments.add(a);
            out.append(success("CreateAttachment", "<m:Attachments><t:FileAttachment><t:AttachmentId Id=\"" + a.id
                    + "\" RootItemId=\"" + m.id + "\" RootItemChangeKey=\"" + m.id + "\"/></t:FileAttachment></m:Attachments>"));
        }
        return out.toString();
    }

    private String sendItem(Element op) {
        boolean save = "true".equals(op.getAttribute("SaveItemToFolder"));
        StringBuilder out = new StringBuilder();
        for (Element id : elements(child(op, "ItemIds"), "ItemId")) {
            Message m = item(id.getAttribute("Id"));
            deliver(m);
            if (save) m.folder = "sentitems";
            else mailbox(address).remove(m);
            out.append(success("SendItem", ""));
        }
        return out.toString();
    }

    private String findItem(Element op) {
        String folder = child(child(op, "ParentFolderIds"), "DistinguishedFolderId").getAttribute("Id");
        Element restriction = child(op, "Restriction");
        Element view = child(op, "IndexedPageItemView");
        int max = view != null && !view.getAttribute("MaxEntriesReturned").isEmpty() ? Integer.parseInt(view.getAttribute("MaxEntriesReturned")) : Integer.MAX_VALUE;
        int offset = view != null && !view.getAttribute("Offset").isEmpty() ? Integer.parseInt(view.getAttribute("Offset")) : 0;

        // The request's SortOrder is never read, while Exchange sorts as asked.
        List<Message> found = new ArrayList<>();
        for (Message m : folder(address, folder)) {
            if (restriction == null || matches(firstElement(restriction), m)) found.add(m);
        }
        // received oldest first, the order the app asks for
        found.sort((a, b) -> a.received.compareTo(b.received));
        StringBuilder items = new StringBuilder();
        int end = Math.min(found.size(), offset + max);
        for (int i = offset; i < end; i++) {
            Message m = found.get(i);
            // Only the id, subject and receive time come back, whatever ItemShape asks for;
            // Exchange returns the requested properties.
            items.append("<t:Message>").append(itemId(m)).append("<t:Subject>").append(esc(m.subject)).append("</t:Subject><t:DateTimeReceived>")
                    .append(m.received).append("</t:DateTimeReceived></t:Message>");
        }
        return success("FindItem", "<m:RootFolder IndexedPagingOffset=\"" + end + "\" TotalItemsInView=\"" + found.size()
                + "\" IncludesLastItemInRange=\"" + (end >= found.size()) + "\"><t:Items>" + items + "</t:Items></m:RootFolder>");
    }

    /** Or, And, Not and Contains over item:Subject. */
    private boolean matches(Element r, Message m) {
        switch (r.getLocalName()) {
            case "Or":
                for (Element e : elements(r, null)) if (matches(e, m)) return true;
                return false;
            case "And":
                for (Element e : elements(r, null)) if (!matches(e, m)) return false;
                return true;
            case "Not":
                return !matches(firstElement(r), m);
            case "Contains":
                String field = child(r, "FieldURI").getAttribute("FieldURI");
                if (!"item:Subject".equals(field)) throw new IllegalArgumentException("field not served: " + field);
                String value = child(r, "Constant").getAttribute("Value");
                // ContainmentMode is not read, so every Contains is a substring match; Exchange
                // also honors the FullString and Prefixed modes.
                return r.getAttribute("ContainmentComparison").startsWith("Ignore")
                        ? m.subject.toLowerCase().contains(value.toLowerCase()) : m.subject.contains(value);
            default:
                throw new IllegalArgumentException("restriction not served: " + r.getLocalName());
        }
    }

    private String getItem(Element op) {
        StringBuilder out = new StringBuilder();
        for (Element id : elements(child(op, "ItemIds"), "ItemId")) {
            Message m = item(id.getAttribute("Id"));
            if (m == null) {
                out.append(error("GetItem", "ErrorItemNotFound"));
                continue;
            }
            StringBuilder x = new StringBuilder("<m:Items><t:Message>").append(itemId(m));
            // The parent folder id here is the folder's plain name, not an Exchange folder id.
            x.append("<t:ParentFolderId Id=\"").append(m.folder).append("\"/><t:ItemClass>IPM.Note</t:ItemClass>");
            x.append("<t:Subject>").append(esc(m.subject)).append("</t:Subject>");
            // The body is always sent as Text; Exchange honors the requested BodyType.
            x.append("<t:Body BodyType=\"Text\">").append(esc(m.body)).append("</t:Body>");
            if (!m.attachments.isEmpty()) {
                x.append("<t:Attachments>");
                for (Attachment a : m.attachments) {
                    x.append("<t:FileAttachment><t:AttachmentId Id=\"").append(a.id).append("\"/><t:Name>").append(esc(a.name))
                            .append("</t:Name><t:ContentType>").append(esc(a.contentType)).append("</t:ContentType><t:Size>")
                            .append(a.content.length).append("</t:Size></t:FileAttachment>");
                }
                x.append("</t:Attachments>");
            }
            x.append("<t:DateTimeReceived>").append(m.received).append("</t:DateTimeReceived>");
            // The headers are only a Subject line plus those the sender set, not the transport
            // headers Exchange would return.
            x.append("<t:InternetMessageHeaders>");
            x.append("<t:InternetMessageHeader HeaderName=\"Subject\">").append(esc(m.subject)).append("</t:InternetMessageHeader>");
            for (Map.Entry<String, String> h : m.headers.entrySet()) {
                x.append("<t:InternetMessageHeader HeaderName=\"").append(esc(h.getKey())).append("\">").append(esc(h.getValue())).append("</t:InternetMessageHeader>");
            }
            x.append("</t:InternetMessageHeaders>");
            x.append("<t:HasAttachments>").append(!m.attachments.isEmpty()).append("</t:HasAttachments>");
            x.append("<t:ToRecipients>");
            for (String to : m.to) x.append("<t:Mailbox><t:EmailAddress>").append(esc(to)).append("</t:EmailAddress></t:Mailbox>");
            x.append("</t:ToRecipients>");
            x.append("<t:From><t:Mailbox><t:EmailAddress>").append(esc(m.from)).append("</t:EmailAddress></t:Mailbox></t:From>");
            // IsRead is always false because no read state is kept.
            x.append("<t:IsRead>false</t:IsRead></t:Message></m:Items>");
            out.append(success("GetItem", x.toString()));
        }
        return out.toString();
    }

    private String getAttachment(Element op) {
        StringBuilder out = new StringBuilder();
        for (Element id : elements(child(op, "AttachmentIds"), "AttachmentId")) {
            Attachment a = attachment(id.getAttribute("Id"));
            out.append(success("GetAttachment", "<m:Attachments><t:FileAttachment><t:AttachmentId Id=\"" + a.id + "\"/><t:Name>" + esc(a.name)
                    + "</t:Name><t:ContentType>" + esc(a.contentType) + "</t:ContentType><t:Content>"
                    + Base64.getEncoder().encodeToString(a.content) + "</t:Content></t:FileAttachment></m:Attachments>"));
        }
        return out.toString();
    }

    private String deleteItem(Element op) {
        // Every DeleteType except MoveToDeletedItems, SoftDelete included, removes the message
        // outright.
        boolean move = "MoveToDeletedItems".equals(op.getAttribute("DeleteType"));
        StringBuilder out = new StringBuilder();
        for (Element id : elements(child(op, "ItemIds"), "ItemId")) {
            Message m = item(id.getAttribute("Id"));
            if (move) m.folder = "deleteditems";
            else mailbox(address).remove(m);
            out.append(success("DeleteItem", ""));
        }
        return out.toString();
    }

    // ---------------------------------------------------------------------------------------
    private static String itemId(Message m) {
        // The change key equals the id and never changes, whereas Exchange issues a new one on
        // each change.
        return "<t:ItemId Id=\"" + m.id + "\" ChangeKey=\"" + m.id + "\"/>";
    }

    private static String success(String op, String content) {
        return "<m:" + op + "ResponseMessage ResponseClass=\"Success\"><m:ResponseCode>NoError</m:ResponseCode>" + content + "</m:" + op + "ResponseMessage>";
    }

    private static String error(String op, String code) {
        return "<m:" + op + "ResponseMessage ResponseClass=\"Error\"><m:MessageText>" + code + "</m:MessageText><m:ResponseCode>" + code
                + "</m:ResponseCode><m:DescriptiveLinkKey>0</m:DescriptiveLinkKey></m:" + op + "ResponseMessage>";
    }

    private static String envelope(String response, String messages) {
        // The version info is fixed at Exchange 2007 SP1, whatever RequestServerVersion the client
        // sends.
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Header>"
                + "<h:ServerVersionInfo MajorVersion=\"8\" MinorVersion=\"1\" MajorBuildNumber=\"240\" MinorBuildNumber=\"6\" Version=\"Exchange2007_SP1\" xmlns:h=\"" + T + "\"/>"
                + "</s:Header><s:Body><m:" + response + " xmlns:m=\"" + M + "\" xmlns:t=\"" + T + "\"><m:ResponseMessages>" + messages
                + "</m:ResponseMessages></m:" + response + "></s:Body></s:Envelope>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String text(Element parent, String name) {
        Element e = child(parent, name);
        return e == null ? null : e.getTextContent();
    }

    private static Element firstElement(Node parent) {
        List<Element> all = elements(parent, null);
        return all.isEmpty() ? null : all.get(0);
    }

    private static Element child(Node parent, String name) {
        List<Element> all = elements(parent, name);
        return all.isEmpty() ? null : all.get(0);
    }

    /** The child elements of parent with the local name (any name when null). */
    private static List<Element> elements(Node parent, String name) {
        List<Element> found = new ArrayList<>();
        NodeList nl = parent.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            if (nl.item(i) instanceof Element && (name == null || name.equals(nl.item(i).getLocalName()))) found.add((Element) nl.item(i));
        }
        return found;
    }
}
