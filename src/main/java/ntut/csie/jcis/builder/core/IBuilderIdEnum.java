/*
 * Builder ID strings, kept as interface constants. They are case-sensitive and mixed in style,
 * such as "compile" next to "VCcompile" and "RATS". Any value passed to setBuilderID, these
 * included, becomes part of the metadata file name that AbstractBuilder.getUsrMetadataPath builds.
 */
package ntut.csie.jcis.builder.core;

public interface IBuilderIdEnum {
	String TEST = "test";
	String REMOTE_WIN_TEST = "remoteWinTest";
	String REMOTE_LINUX_TEST = "remoteLinuxTest";
	String COMPILE = "compile";
	String STATCVS = "statcvs";
	String STATSVN = "statsvn";
	String JAVADOC = "javadoc";
	String PMD = "pmd";
	String JAR = "jar";
	String ANT_JUNIT = "antJUnit";
	String VC_COMPILE = "VCcompile";
	String VC6_COMPILE = "VC6compile";
	String GCC_COMPILE = "GCCcompile";
	String CPPUNIT = "Cppunit";
	String RATS = "RATS";
	String ECLIPSE_PLUGIN = "EclipsePlugin";
	String DELETEJOB = "DeleteJob";
	String PPQA = "PPQA";
	String STATISTICS = "Statistics";
	String LOCBuilder = "LOCBuilder";
	String TASKBOARD = "TaskBoard";
	String ANT_SCRIPT = "antScript";
	String FINDBUG = "findbug";
	String COBERTURA = "cobertura";
	String ANTJAR = "antJar";
	String NANT = "NAnt";
	String DELETEPROJECT = "deleteProject";
}
