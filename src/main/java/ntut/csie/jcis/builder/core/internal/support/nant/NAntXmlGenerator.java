/*
 * Builds an NAnt build script for a .NET solution and writes it as an XML file. The constructor
 * loads the given native registry library and reads the MSBuild tools path and the Visual Studio
 * install directory into fields. createScript then assembles a project element holding properties
 * and two exec targets: build runs msbuild.exe on the solution, and Test runs mstest.exe after it.
 * It wraps that element in a Document, which SaveBuildXmlFile writes, so createScript must be
 * called before saving.
 */
package ntut.csie.jcis.builder.core.internal.support.nant;

import com.ice.jni.registry.Registry;
import com.ice.jni.registry.RegistryKey;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ntut.csie.jcis.core.util.CloseStreamUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class NAntXmlGenerator {
    private String m_buildFileName = "default.build";
    private String m_projectName = "";
    private String m_basedir = "";
    private String m_testMetadataPath = "";
    private String m_testTarget = "";
    private String m_slnPath = "";
    private String m_defaultTargetName = "Test";
    private String m_builder_path = "";
    private String m_testerPath = "";
    private String m_testconfigFilePath = "";

    private Document m_doc = null;
    private Element m_project = null;

    public NAntXmlGenerator(String _projectName,
                                 String _basedir,
                                 String metadataPath,
                                 String target,
                                 String slnPath,
                                 String regDllPath) {
        m_projectName = _projectName;
        m_basedir = _basedir;
        m_testMetadataPath = metadataPath;
        m_testTarget = target;
        m_slnPath = slnPath;
        // 從 Registry 讀出 MSBuild 與 Visual Studio 的安裝路徑
        try{
            System.out.println("%%^^%" + regDllPath);
            // The registry classes call into native code, so the library at regDllPath has to be
            // loaded before any key is opened. If loading or any lookup fails, the exception is
            // printed and m_builder_path and m_testerPath stay empty, so the exec targets point at
            // "/msbuild.exe" and "/mstest.exe".
            System.load(regDllPath);
            RegistryKey msbuildReg
                = Registry.HKEY_LOCAL_MACHINE.openSubKey(
                    "SOFTWARE\\Microsoft\\MSBUILD\\ToolsVersions");
            RegistryKey vsReg
                = Registry.HKEY_LOCAL_MACHINE.openSubKey(
                    "SOFTWARE\\Microsoft\\VisualStudio\\9.0");
            // The MSBuild path comes from the "3.5" subkey of ToolsVersions, while the mstest
            // location comes from the InstallDir value of the Visual Studio key.
            RegistryKey msbuildRegToolPath = msbuildReg.openSubKey("3.5");

            String vs08InstallDir = vsReg.getStringValue("InstallDir");
            m_builder_path = msbuildRegToolPath.getStringValue("MSBuildToolsPath");
            m_testerPath = vs08InstallDir;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 開始產生 NAnt script
     */
    public void createScript() {
        // Order matters: createProject sets m_project, which the next two steps add to, and
        // createProperties sets m_testconfigFilePath, which createTestTarget reads into the Test
        // command line.
        createProject();
        createProperties();
        createEachtTarget();

        m_doc = new Document(m_project);
    }

    /**
     * 產生 project 元素
     */
    private void createProject() {
        m_project = new Element("project");
        m_project.setAttribute("name", m_projectName);
        m_project.setAttribute("default", m_defaultTargetName);
        m_project.setAttribute("basedir", m_basedir);
    }

    /**
     * An empty name, value or overwrite string leaves that attribute off, so a registry path that
     * could not be read gives a property with no value attribute; a null argument throws
     * NullPointerException from equals.
     */
    private Element createProperty(String name, String value, String overwrite) {
        Element _property = new Element("property");

        if (!name.equals("")) {
            _property.setAttribute("name", name);
        }

        if (!value.equals("")) {
            _property.setAttribute("value", value);
        }

        if (!overwrite.equals("")) {
            _property.setAttribute("overwrite", overwrite);
        }

        return _property;
    }

    /**
     * Drops everything up to and including the character after the first dot, e.g.
     * "./LocalTestRun.testrunconfig" has its dot at index 0 and gives
     * "LocalTestRun.testrunconfig".
     */
    private String resolveDot(String _withDotPath) {
        int _index_of_dot = _withDotPath.indexOf(".");
        return _withDotPath.substring(_index_of_dot + 2);
    }

    private void createProperties() {
        Element _debug =
            createProperty("debug", "true", "false");
        Element _msbuildPath =
            createProperty("builderPath", m_builder_path, "false");
        Element _mstestPath =
            createProperty("testerPath", m_testerPath, "false");

        /*************************
         * 以下用來用控制 mstest.exe 執行的參數
         *
         ************************/
        String _testConfigFile = resolveDot("./LocalTestRun.testrunconfig");
        // The run-config path is the base directory joined to that file name, e.g. basedir
        // "C:/proj" gives "C:/proj/LocalTestRun.testrunconfig".
        m_testconfigFilePath = m_basedir + "/" + _testConfigFile;
        Element _testConfigFile_Element =
            createProperty("testConfigFile", m_testconfigFilePath, "");
        Element _testMetadataPath_Element =
            createProperty("testMetadataPath", m_testMetadataPath, "");
        Element _testTarget_Element =
            createProperty("testTarget", m_testTarget, "");

        /*************************
         * 以下用來控制 msbuild.exe 執行的參數
         *
         ***********************/
        Element _slnPath_Element =
            createProperty("slnPath", m_slnPath, "");

        // Elements appear in the script in the order they are added here: the three tool
        // properties first, then the mstest arguments, then the solution path.
        m_project.addContent(_debug);
        m_project.addContent(_msbuildPath);
        m_project.addContent(_mstestPath);

        m_project.addContent(_testConfigFile_Element);
        m_project.addContent(_testMetadataPath_Element);
        m_project.addContent(_testTarget_Element);

        m_project.addContent(_slnPath_Element);

    }

    private void createEachtTarget() {
        // build is added before Test. Test depends on build and is the project's default target,
        // so running the script with no target compiles the solution before testing.
        m_project.addContent(createBuildTarget());
        m_project.addContent(createTestTarget());
    }

    protected Element createTarget(String name,
                                   String depends,
                                   String description) {
        Element _target = new Element("target");

        if(!name.equals("")){
            _target.setAttribute("name", name);
        }

        if(!depends.equals("")){
            _target.setAttribute("depends", depends);
        }

        if(!description.equals("")){
            _target.setAttribute("description", description);
        }

        return _target;
    }

    private Element createBuildTarget() {
        Element _exec = new Element("exec");
        // The solution path is passed as the whole msbuild command line, run from the base
        // directory.
        String _msBuildFile = m_builder_path + "/" + "msbuild.exe";

        _exec.setAttribute("program", _msBuildFile);
        _exec.setAttribute("basedir", m_basedir);
        _exec.setAttribute("commandline", m_slnPath);

        Element _buildTarget = createTarget("build", "", "compiles the source code");
        _buildTarget.addContent(_exec);

        return _buildTarget;
    }

    private Element createTestTarget() {
        Element _exec = new Element("exec");
        String _msTestFile = m_testerPath + "/" + "mstest.exe";
        _exec.setAttribute("program", _msTestFile);
        _exec.setAttribute("basedir", m_basedir);
        // For metadata "a.vsmdi" and list "All", the command line is "/testmetadata:a.vsmdi
        // /testlist:All /runconfig:" followed by the run-config path built in createProperties.
        String _argStr = "/testmetadata:" + m_testMetadataPath +
                  " /testlist:" + m_testTarget +
                  " /runconfig:" + m_testconfigFilePath;
        _exec.setAttribute("commandline", _argStr);

        Element _testTarget = createTarget("Test", "build", "Test");
        _testTarget.addContent(_exec);

        return _testTarget;
    }

    public String getBuildFileName() {
        return m_buildFileName;
    }

    /**
     * 將產生出來的 NAnt script 放到指定的路徑
     */
    public void SaveBuildXmlFile(String build_xml) {
        Format format = Format.getPrettyFormat();
        XMLOutputter outputter = new XMLOutputter(format);
        FileOutputStream output_file = null;
        try {
            output_file = new FileOutputStream(new File(build_xml));
            // m_doc is set only by createScript. The stream is closed here after writing and again
            // by CloseStreamUtil in finally, which also covers the case where output throws. An
            // IOException only has its message printed and is not passed to the caller.
            outputter.output(m_doc,output_file);
            output_file.close();
        } catch (IOException e) {
            System.out.println(e.getMessage());
        } finally {
            CloseStreamUtil.close(output_file);
        }
    }
}
