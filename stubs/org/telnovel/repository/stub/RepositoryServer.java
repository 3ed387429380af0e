package org.telnovel.repository.stub;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.telnovel.desktop.data.description.TELNOVELBundle;
import org.telnovel.desktop.data.description.core.AbstractWorkflow;
import org.telnovel.desktop.data.description.core.WorkflowImplementation;
import org.telnovel.desktop.data.description.resource.AggregatedResource;
import org.telnovel.desktop.data.description.resource.ReferableResource;
import org.telnovel.desktop.data.description.validation.SignaturePair;
import org.telnovel.desktop.data.description.validation.SignatureResult;
import org.telnovel.desktop.data.util.DataUtils;

/**
 * Stand-in for the TELNOVEL workflow repository server, which cannot be had. It answers the paths
 * the desktop's data code calls, with HTTP Basic authentication, and keeps the uploaded bundles
 * in a folder: one sub-folder per workflow group, named by its number, holding the bundle zips
 * in upload order.
 * <ul>
 * <li>POST uploadbundle/ starts a new group, POST uploadbundle/&lt;id&gt; adds to group id; the
 * answer is the group id.</li>
 * <li>workflows lists the groups (id, title of the latest bundle), groups the user groups (number,
 * user name): fields split by ASCII 30, entries by ASCII 31.</li>
 * <li>POST validatesignature/&lt;id&gt; compares the posted bundle's signature with the latest
 * bundle of group id and answers a signature result (RDF/XML).</li>
 * <li>getconcepts answers the folder's concepts.rdf, else the default concepts.</li>
 * <li>download/&lt;id&gt; answers the latest bundle of group id.</li>
 * </ul>
 * Start: RepositoryServer [port] [folder] [user:password ...], by default 18080,
 * ./repository-data and telnovel:telnovel. It listens on 127.0.0.1 only.
 */
public class RepositoryServer
{
	public static final int DEFAULT_PORT = 18080;

	private static final String UNIT = DataUtils.UNIT;
	private static final String RECORD = DataUtils.RECORD;

	private final HttpServer server;
	private final File folder;
	private final Map<String, String> users;

	public RepositoryServer(int port, File folder, Map<String, String> users) throws IOException
	{
		this.folder = folder;
		this.users = users;
		folder.mkdirs();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		context("/uploadbundle/", this::upload);
		context("/workflows", this::workflows);
		context("/groups", this::groups);
		context("/validatesignature/", this::validateSignature);
		context("/getconcepts", this::concepts);
		context("/download/", this::download);
	}

	private interface Handler
	{
		void handle(HttpExchange exchange) throws IOException;
	}

	private void context(String path, Handler handler)
	{
		HttpContext context = server.createContext(path, new HttpHandler()
		{
			@Override
			public void handle(HttpExchange exchange) throws IOException
			{
				try
				{
					handler.handle(exchange);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					send(exchange, 500, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
				}
				finally
				{
					exchange.close();
				}
			}
		});
		context.setAuthenticator(new BasicAuthenticator("telnovel")
		{
			@Override
			public boolean checkCredentials(String user, String password)
			{
				return password != null && password.equals(RepositoryServer.this.users.get(user));
			}
		});
	}

	public void start()
	{
		server.start();
	}

	public void stop()
	{
		server.stop(0);
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	private synchronized void upload(HttpExchange exchange) throws IOException
	{
		String id = lastSegment(exchange, "/uploadbundle/");
		File group;
		if (id.isEmpty())
		{
			int next = 1;
			for (String g : groupIds())
			{
				next = Math.max(next, Integer.parseInt(g) + 1);
			}
			id = String.valueOf(next);
			group = new File(folder, id);
			group.mkdirs();
		}
		else
		{
			group = new File(folder, id);
			if (!id.matches("[0-9]+") || !group.isDirectory())
			{
				send(exchange, 404, "text/plain", ("No workflow " + id).getBytes(StandardCharsets.UTF_8));
				return;
			}
		}
		byte[] body = readAll(exchange.getRequestBody());
		File zip = new File(group, String.format("%05d.zip", bundles(group).size() + 1));
		Files.write(zip.toPath(), body);
		try
		{
			new TELNOVELBundle(zip);
		}
		catch (IOException e)
		{
			zip.delete();
			send(exchange, 400, "text/plain", ("Not a bundle: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(exchange, 200, "text/plain", id.getBytes(StandardCharsets.UTF_8));
	}

	private void workflows(HttpExchange exchange) throws IOException
	{
		StringBuilder sb = new StringBuilder();
		for (String id : groupIds())
		{
			File latest = latest(id);
			if (latest == null) continue;
			AggregatedResource resource = new TELNOVELBundle(latest).getAggregatedResource();
			sb.append(id).append(UNIT).append(resource.getTitle()).append(RECORD);
		}
		send(exchange, 200, "text/plain", sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void groups(HttpExchange exchange) throws IOException
	{
		StringBuilder sb = new StringBuilder();
		int n = 1;
		for (String user : new TreeMap<String, String>(users).keySet())
		{
			sb.append(n++).append(UNIT).append(user).append(RECORD);
		}
		send(exchange, 200, "text/plain", sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Pairs each posted port with the stored port of the same id, then adds the stored ports left
	 * over.
	 */
	private void validateSignature(HttpExchange exchange) throws IOException
	{
		String id = lastSegment(exchange, "/validatesignature/");
		File latest = latest(id);
		if (latest == null)
		{
			send(exchange, 404, "text/plain", ("No workflow " + id).getBytes(StandardCharsets.UTF_8));
			return;
		}
		File posted = Files.createTempFile("validate-", ".zip").toFile();
		try
		{
			Files.write(posted.toPath(), readAll(exchange.getRequestBody()));
			List<ReferableResource> local = ports(new TELNOVELBundle(posted).getAggregatedResource());
			List<ReferableResource> stored = ports(new TELNOVELBundle(latest).getAggregatedResource());

			List<SignaturePair> pairs = new ArrayList<SignaturePair>();
			for (ReferableResource l : local)
			{
				SignaturePair pair = new SignaturePair();
				pair.setPrimary(l);
				for (ReferableResource s : new ArrayList<ReferableResource>(stored))
				{
					if (s.getId().equals(l.getId().replace("primary-", "")))
					{
						pair.setSecondary(s);
						stored.remove(s);
						break;
					}
				}
				pairs.add(pair);
			}
			for (ReferableResource s : stored)
			{
				SignaturePair pair = new SignaturePair();
				pair.setSecondary(s);
				pairs.add(pair);
			}
			Model model = ModelFactory.createDefaultModel();
			new SignatureResult(pairs).toResource(model);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			model.write(out, "RDF/XML");
			send(exchange, 200, "application/rdf+xml", out.toByteArray());
		}
		finally
		{
			posted.delete();
		}
	}

	private static List<ReferableResource> ports(AggregatedResource resource)
	{
		if (resource instanceof WorkflowImplementation)
		{
			return new ArrayList<ReferableResource>(((WorkflowImplementation) resource).getSignature().getPorts());
		}
		if (resource instanceof AbstractWorkflow && ((AbstractWorkflow) resource).getSignature() != null)
		{
			return new ArrayList<ReferableResource>(((AbstractWorkflow) resource).getSignature().getPorts());
		}
		return new ArrayList<ReferableResource>();
	}

	private void concepts(HttpExchange exchange) throws IOException
	{
		File file = new File(folder, "concepts.rdf");
		byte[] body;
		if (file.exists())
		{
			body = Files.readAllBytes(file.toPath());
		}
		else
		{
			try (InputStream in = DataUtils.getDefaultConcepts())
			{
				body = readAll(in);
			}
		}
		send(exchange, 200, "application/rdf+xml", body);
	}

	private void download(HttpExchange exchange) throws IOException
	{
		String id = lastSegment(exchange, "/download/");
		File latest = latest(id);
		if (latest == null)
		{
			send(exchange, 404, "text/plain", ("No workflow " + id).getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(exchange, 200, "application/zip", Files.readAllBytes(latest.toPath()));
	}

	private List<String> groupIds()
	{
		List<String> ids = new ArrayList<String>();
		File[] files = folder.listFiles();
		if (files != null)
		{
			for (File f : files)
			{
				if (f.isDirectory() && f.getName().matches("[0-9]+")) ids.add(f.getName());
			}
		}
		ids.sort((a, b) -> Integer.compare(Integer.parseInt(a), Integer.parseInt(b)));
		return ids;
	}

	/**
	 * The newest bundle stored under the workflow id, or null when the id is not a number or has
	 * none.
	 */
	private File latest(String id)
	{
		List<File> zips = id.matches("[0-9]+") ? bundles(new File(folder, id)) : new ArrayList<File>();
		return zips.isEmpty() ? null : zips.get(zips.size() - 1);
	}

	private static List<File> bundles(File group)
	{
		File[] files = group.listFiles((dir, name) -> name.endsWith(".zip"));
		List<File> list = files == null ? new ArrayList<File>() : new ArrayList<File>(Arrays.asList(files));
		list.sort(null);
		return list;
	}

	private static String lastSegment(HttpExchange exchange, String prefix)
	{
		String path = exchange.getRequestURI().getPath();
		return path.length() > prefix.length() ? path.substring(prefix.length()) : "";
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
		{
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		}
	}

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		File folder = new File(args.length > 1 ? args[1] : "repository-data");
		Map<String, String> users = new TreeMap<String, String>();
		for (int i = 2; i < args.length; i++)
		{
			int colon = args[i].indexOf(':');
			users.put(args[i].substring(0, colon), args[i].substring(colon + 1));
		}
		if (users.isEmpty())
		{
			users.put("telnovel", "telnovel");
		}
		RepositoryServer server = new RepositoryServer(port, folder, users);
		server.start();
		System.out.println("Repository stand-in on http://127.0.0.1:" + server.getPort() + "/ keeping bundles in "
				+ folder.getAbsolutePath());
	}
}
