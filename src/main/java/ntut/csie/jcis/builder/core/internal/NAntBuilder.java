/*
 * Builds the project with NAnt from a generated build file, then turns NAnt's XML log into a pass
 * or fail entry and an HTML report. setPreferenceStore must run before run, because it fills the
 * solution, test metadata, target and derived-folder fields. createBuildScript hands those fields
 * to NAntXmlGenerator, which writes the build file. run then launches NAnt.exe in the project
 * folder with arguments from getArgements. getArgements also sets build_log, which
 * containFailureTag and createDerivedReport both read, so it must be called before them.
 */
package ntut.csie.jcis.builder.core.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import ntut.commons.util.FileUtility;
import ntut.csie.jcis.builder.core.internal.support.nant.NAntXmlGenerator;
import ntut.csie.jcis.builder.exception.BuilderException;
import ntut.csie.jcis.core.IExecutor;
import ntut.csie.jcis.core.util.CloseStreamUtil;
import ntut.csie.jcis.core.util.Executor;
import ntut.csie.jcis.core.util.FileUtil;
import ntut.csie.jcis.report.core.IPreferenceStore;
import ntut.csie.jcis.report.core.internal.PreferenceStore;
import ntut.csie.jcis.resource.core.IClasspath;
import ntut.csie.jcis.resource.core.IProject;
import ntut.csie.jcis.resource.core.internal.Classpath;
import ntut.csie.jcis.resource.core.util.ProjectBuilderUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class NAntBuilder extends AbstractBuilder {
	private static final long serialVersionUID = 4707417164086190807L;

	private static final Log log = LogFactory.getLog(NAntBuilder.class);

	// 傳入NAntXmlGenerator物件，了解personal build的配置，並根據配置生成default.build自動執行test
	private NAntXmlGenerator m_xmlGenerator=null;
	private String Builder_Name = "NAnt";

	private String m_derivedResourceFolder = ""; //restore build log's folder
	private String m_derivedResourceUrl = "";
	/**
	 * Log path, set only by getArgements. It stays empty until then, so containFailureTag and
	 * createDerivedReport rely on getArgements having run.
	 */
	private String build_log = "";

	/**
	 * These three are filled by setPreferenceStore and passed to NAntXmlGenerator. They stay empty
	 * strings if setPreferenceStore failed early or was never called.
	 */
	private String m_slnPath = "";
	private String m_testMetadataPath = "";
	private String m_testTarget = "";


	@Override
	public void run() throws BuilderException {
		// Writes the build file first, so it is on disk when NAnt starts.
		createBuildScript();

		String nant = getCommand();
		Map<String, String> theArgsMap = getArgements();

		IExecutor theExecutor = new Executor();
		theExecutor.setWorkingFolder(getProjectPath());
		theExecutor.setExecutorName(nant);

		// The executor's returned output is not used here; the outcome is judged from the XML log
		// that NAnt writes through -logfile.
		invokeExecutor(theExecutor, theArgsMap);

		// If the log cannot be read or parsed, the error is printed and recorded as a failure.
		try {			
			if(containFailureTag())
				getReport().addFail("Build failed!");
			else
				getReport().addSuccess("Build success");
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			getReport().addFail(e.getMessage());
		} catch (SAXException e) {
			e.printStackTrace();
			getReport().addFail(e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			getReport().addFail(e.getMessage());
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			getReport().addFail(e.getMessage());
		}

		// Runs whether the build passed or failed, so the HTML report is attempted in both cases.
		createDerivedReport();
		log.debug("Test Report Folder="+getPreferenceStore().getReportFolder());

	}

	/**
	 * Parse NAnt build log,log is failure or success.
	 * The method returns true if the NAnt build came across failure,that is NAnt build
	 * failure;otherwise,it returns false.
	 */
	private boolean containFailureTag() throws SAXException, IOException, ParserConfigurationException, XPathExpressionException{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// External general and parameter entities are switched off and entity references are left
		// unexpanded, so parsing reads only the log file's own content.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setExpandEntityReferences(false);

		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(build_log);

		XPathFactory xpath_factory = XPathFactory.newInstance();
		XPath xpath = xpath_factory.newXPath();
		// Matches failure elements at any depth. One or more marks the build failed and zero means
		// success. A log that is not well-formed XML throws SAXException instead.
		XPathExpression expr = xpath.compile("//failure");

		Object result = expr.evaluate(doc,XPathConstants.NODESET);
		NodeList nodes = (NodeList) result;

		if(nodes.getLength()>0)
			return true;
		else
			return false;
	}

	/**
	 * Transform few NAnt XML test report into one HTML report,which users can see from preview.
	 */
	private void createDerivedReport() {
		//get html path
		String derivedPath=getProjectPath()+
		getPreferenceStore().getDerivedResourceFolder()+File.separator+getPreferenceStore().getDerivedResourceUrl();
		//get xsl path
		String xslPath=getXslFilePath();
		// m_derivedResourceFolder is the project path plus the derived folder, which is the parent
		// of derivedPath, so the output file's folder exists before the transform writes into it.
		FileUtil.createFolder(m_derivedResourceFolder);
		InputStreamReader reader = null;

		try {
			TransformerFactory tf = TransformerFactory.newInstance();
			StreamSource xsltSource=new StreamSource(new File(xslPath));
			Transformer transform=tf.newTransformer(xsltSource);

			// The log is decoded as UTF-8 whatever the platform default encoding is.
			reader = new InputStreamReader(new FileInputStream(build_log),"utf-8");
			Source xmlSource = new StreamSource(reader);
			Result htmlResult = new StreamResult(new File(derivedPath));
			transform.transform(xmlSource,htmlResult);

		} catch (Exception e) {
			// Any failure here, such as a missing XSL or log file, is only printed; nothing is
			// added to the report.
			e.printStackTrace();
		} finally {
			CloseStreamUtil.close(reader);
		}
	}

	/**
	 * get xsl file path
	 * @return xsl file path
	 */
	private String getXslFilePath() {
		StringBuffer sb=new StringBuffer();

		// Example: a property value of /opt/xsl gives /opt/xsl/NAnt.xsl, since getName returns
		// NAnt. If the property is unset, StringBuffer appends the text null, so the path begins
		// with null.
		sb.append(System.getProperty("ntut.csie.jcis.builderReport.xslPath"));
		sb.append(File.separatorChar);
		sb.append(getName()).append(".xsl");

		return FileUtility.trimDuplicateSlash(sb.toString());
	}

	@Override
	public void setPreferenceStore() {
		IPreferenceStore thePreferenceStore = new PreferenceStore();
		try {
			String id = this.m_builderID;
			String builderName = this.getName();
			String classPath = this.getBuilderClassPath();
			IProject project = this.getProject();
			String reportFolder = ProjectBuilderUtil.getReportFolder(id, classPath, builderName, project);
			String reportURL = ProjectBuilderUtil.getReportURL(id, classPath, builderName, project);

			String DerivedResourceFolder = ProjectBuilderUtil.getDerivedReportFolder(id, classPath, builderName, project);
			String DerivedResourceUrl = ProjectBuilderUtil.getDerivedReportURL(id, classPath, builderName, project);
			// Keeps the absolute folder for createDerivedReport, while the store below keeps the
			// project-relative value.
			m_derivedResourceFolder = getProjectPath()+DerivedResourceFolder;
			m_derivedResourceUrl = m_derivedResourceFolder+"/"+DerivedResourceUrl;

			thePreferenceStore.setReportFolder(reportFolder);
			thePreferenceStore.setReportUrl(reportURL);

			thePreferenceStore.setDerivedResourceFolder(DerivedResourceFolder);
			thePreferenceStore.setDerivedResourceUrl(DerivedResourceUrl);

			this.setPreferenceStore(thePreferenceStore);

			final String M_SLNPATH_KEY = builderName+"."+ "slnPath";
			// The key is the builder name plus .slnPath, e.g. NAnt.slnPath.
			m_slnPath = ProjectBuilderUtil.getPreferenceByKey(id, classPath, project, M_SLNPATH_KEY);

			// Drops the leading project name. For example, project path "/ws/endProject" and value
			// "endProject/MySln.sln" give "/ws/endProject/MySln.sln". A value with no slash is the
			// file name itself, e.g. "MySln.sln" gives "/ws/endProject/MySln.sln" too.
			int _firstSlash = m_slnPath.indexOf("/");//get rid of project name
			String _subSlnPath="/"+m_slnPath.substring(_firstSlash+1); // ex.endProject/MySln.sln => /MySln.sln
			m_slnPath = getProjectPath()+_subSlnPath;



			final String M_TESTMETADATA_KEY = builderName+"." + "metadataPath";
			m_testMetadataPath = ProjectBuilderUtil.getPreferenceByKey(id, classPath, project, M_TESTMETADATA_KEY);


			int _testMetadataPath_firstSlash = m_testMetadataPath.indexOf("/");//get rid of project name
			String _subTestMetadataPath="/"+m_testMetadataPath.substring(_testMetadataPath_firstSlash+1);
			m_testMetadataPath = getProjectPath()+_subTestMetadataPath;

			final String M_TESTTARGET = builderName+"."+"target";//targetName
			// The target name is kept as read, without any path handling.
			this.m_testTarget = ProjectBuilderUtil.getPreferenceByKey(id, classPath, project, M_TESTTARGET);//targetName

		} catch (Exception e) {
			// If any step throws, for example indexOf on a null value, the fields after it keep
			// their earlier values and the message is recorded as a failure.
			e.printStackTrace();
			getReport().addFail(e.getMessage());
		}
	}

	@Override
	public String getName() {
		return Builder_Name;
	}

	/**
	 * 根據personal build的配置，生成NAnt的build.xml
	 */
	private void createBuildScript(){

		String projectName = this.getProjectName();
		String projectPath = this.getProjectPath();

		IClasspath path = new Classpath();

		String dllPath = path.getPublicRepositoryPath() + File.separatorChar;
		System.setProperty("java.library.path", dllPath);//add new java.library.path in runtime


		// System.load takes only an absolute path; the repository path may be relative ("libs").
		String regDllPath = new File(dllPath+"RegDll"+File.separator+"ICE_JNIRegistry.dll").getAbsolutePath();

		// Receives the three paths prepared in setPreferenceStore, plus the absolute path of the
		// registry DLL.
		m_xmlGenerator = new NAntXmlGenerator(projectName,projectPath,m_testMetadataPath,m_testTarget,m_slnPath,regDllPath);
		m_xmlGenerator.createScript();

		// The file is saved in the project folder under the generator's own file name.
		// getArgements points NAnt at default.build, so the two names must agree.
		String buildFilePath=getProjectPath()+"/"+m_xmlGenerator.getBuildFileName();
		m_xmlGenerator.SaveBuildXmlFile(buildFilePath);
	}

	private String getCommand(){
		IClasspath path = new Classpath();
		// Absolute, as it runs in the project folder while the repository path may be relative.
		return new File(path.getPublicRepositoryPath() + File.separator + "nant" + File.separator + "bin" + File.separator + "NAnt.exe").getAbsolutePath();
	}
	private Map<String, String> getArgements(){
		// TreeMap sorts its keys as strings, so 0, 1, 2 keep the argument order. A key of 10 would
		// sort before 2.
		Map<String, String> theArgsMap = new TreeMap<String, String>();

		String _builderFilePath = "-buildfile:";
		// Example: a project path of /ws/p gives -buildfile:/ws/p/default.build and
		// -logfile:/ws/p/build_log.xml.
		_builderFilePath = _builderFilePath + getProjectPath()+"/"+"default.build";

		theArgsMap.put("0", _builderFilePath);
		// The XML logger makes the log file XML, so containFailureTag can query it and the XSL can
		// transform it.
		theArgsMap.put("1", "-logger:NAnt.Core.XmlLogger");

		build_log = getProjectPath()+"/"+"build_log.xml";
		theArgsMap.put("2", "-logfile:"+build_log);

		return theArgsMap;
	}

}
