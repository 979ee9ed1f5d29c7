/*
 * Stand-in for NAnt (.NET's build tool, served by no package registry), for NAntBuilder; setup.sh
 * compiles it into libs/nant/bin beside the NAnt.exe script that starts it.
 * Usage: NAnt.exe -buildfile:FILE [-logfile:FILE] [-logger:TYPE] [TARGET...]
 * It runs the <exec program basedir commandline workingdir> tasks of the build file's targets
 * (the named ones, else the project's default one), each target after those it depends on, and
 * stops at the first task that cannot start or exits non-zero. The log file, when given, is an XML
 * log in the form of NAnt's XmlLogger: <buildresults> with a <target> element per target run,
 * the tasks' output as <message> elements and a <failure> element when the build failed.
 * Other tasks and ${property} expansion are not supported.
 */
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NAnt {
	private Element m_project;
	private Document m_log;
	private Set<String> m_done = new HashSet<String>();

	public static void main(String[] aArgs) throws Exception {
		String buildFile = null, logFile = null;
		List<String> targets = new ArrayList<String>();
		for (String arg : aArgs) {
			if (arg.startsWith("-buildfile:") || arg.startsWith("-f:"))
				buildFile = arg.substring(arg.indexOf(':') + 1);
			else if (arg.startsWith("-logfile:") || arg.startsWith("-l:"))
				logFile = arg.substring(arg.indexOf(':') + 1);
			else if (!arg.startsWith("-"))
				targets.add(arg);
		}
		NAnt nant = new NAnt();
		boolean ok = nant.build(new File(buildFile), targets);
		if (logFile != null) {
			Transformer out = TransformerFactory.newInstance().newTransformer();
			out.setOutputProperty(OutputKeys.INDENT, "yes");
			out.transform(new DOMSource(nant.m_log), new StreamResult(new File(logFile)));
		}
		System.out.println(ok ? "BUILD SUCCEEDED" : "BUILD FAILED");
		System.exit(ok ? 0 : 1);
	}

	private boolean build(File aBuildFile, List<String> aTargets) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		m_log = factory.newDocumentBuilder().newDocument();
		Element results = m_log.createElement("buildresults");
		m_log.appendChild(results);
		try {
			m_project = factory.newDocumentBuilder().parse(aBuildFile).getDocumentElement();
			results.setAttribute("project", m_project.getAttribute("name"));
			if (aTargets.isEmpty())
				aTargets.add(m_project.getAttribute("default"));
			for (String target : aTargets)
				runTarget(target, results);
			return true;
		} catch (Exception e) {
			Element error = child(child(results, "failure"), "builderror");
			child(error, "type").setTextContent(e.getClass().getName());
			child(error, "message").setTextContent(e.getMessage());
			System.out.println(e.getMessage());
			return false;
		}
	}

	private void runTarget(String aName, Element aResults) throws Exception {
		if (!m_done.add(aName))
			return;
		Element target = findTarget(aName);
		for (String depend : target.getAttribute("depends").split(","))
			if (depend.trim().length() > 0)
				runTarget(depend.trim(), aResults);
		System.out.println(aName + ":");
		Element logTarget = child(aResults, "target");
		logTarget.setAttribute("name", aName);
		NodeList tasks = target.getElementsByTagName("exec");
		for (int i = 0; i < tasks.getLength(); i++)
			exec((Element) tasks.item(i), child(logTarget, "task"));
	}

	private Element findTarget(String aName) throws Exception {
		NodeList targets = m_project.getElementsByTagName("target");
		for (int i = 0; i < targets.getLength(); i++)
			if (((Element) targets.item(i)).getAttribute("name").equals(aName))
				return (Element) targets.item(i);
		throw new Exception("Target '" + aName + "' does not exist in this project.");
	}

	private void exec(Element aExec, Element aTask) throws Exception {
		aTask.setAttribute("name", "exec");
		String baseDir = aExec.getAttribute("basedir");
		File program = new File(aExec.getAttribute("program"));
		if (!program.isAbsolute() && baseDir.length() > 0)
			program = new File(baseDir, program.getPath());
		List<String> command = new ArrayList<String>();
		command.add(program.getPath());
		for (String word : aExec.getAttribute("commandline").trim().split("\\s+"))
			if (word.length() > 0)
				command.add(word);
		String workingDir = aExec.getAttribute("workingdir");
		if (workingDir.length() == 0)
			workingDir = m_project.getAttribute("basedir");
		System.out.println("[exec] " + String.join(" ", command));
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
		if (workingDir.length() > 0)
			builder.directory(new File(workingDir));
		int exit;
		try {
			Process process = builder.start();
			String output = new String(process.getInputStream().readAllBytes());
			exit = process.waitFor();
			child(aTask, "message").setTextContent(output);
			System.out.print(output);
		} catch (java.io.IOException e) {
			throw new Exception("Program '" + program + "' cannot be started: " + e.getMessage());
		}
		if (exit != 0)
			throw new Exception("External Program Failed: " + program + " (return code was " + exit + ")");
	}

	private Element child(Element aParent, String aName) {
		Element element = m_log.createElement(aName);
		aParent.appendChild(element);
		return element;
	}
}
