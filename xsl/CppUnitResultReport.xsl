<?xml version="1.0" encoding="UTF-8"?>
<!-- CppUnit console report: the CppUnitMessage XML of XMLCppUnitReport (the run's text output) as one HTML page. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>
	<xsl:template match="/CppUnitMessage">
		<html>
			<head><title>CppUnit report</title></head>
			<body>
				<h1>CppUnit report</h1>
				<p>Duration: <xsl:value-of select="Information/@Duration"/></p>
				<pre><xsl:value-of select="Message"/></pre>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
