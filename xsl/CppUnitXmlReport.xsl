<?xml version="1.0" encoding="UTF-8"?>
<!-- CppUnit XML report: CppUnit XmlOutputter results (one TestRun, or several merged by
     CppUnitXMLMerger under AllTestRun/XMLFile) as one HTML page. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>
	<xsl:template match="/">
		<html>
			<head><title>CppUnit report</title></head>
			<body>
				<h1>CppUnit report</h1>
				<xsl:for-each select="//TestRun">
					<h2><xsl:value-of select="../@id"/></h2>
					<p>Tests: <xsl:value-of select="Statistics/Tests"/>,
						failures: <xsl:value-of select="Statistics/Failures"/>,
						errors: <xsl:value-of select="Statistics/Errors"/></p>
					<table border="1">
						<tr><th>Test</th><th>Result</th><th>Location</th><th>Message</th></tr>
						<xsl:for-each select="FailedTests/FailedTest">
							<tr>
								<td><xsl:value-of select="Name"/></td>
								<td><xsl:value-of select="FailureType"/></td>
								<td><xsl:value-of select="Location/File"/>:<xsl:value-of select="Location/Line"/></td>
								<td><pre><xsl:value-of select="Message"/></pre></td>
							</tr>
						</xsl:for-each>
						<xsl:for-each select="SuccessfulTests/Test">
							<tr><td><xsl:value-of select="Name"/></td><td>OK</td><td/><td/></tr>
						</xsl:for-each>
					</table>
				</xsl:for-each>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
