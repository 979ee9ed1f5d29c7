<?xml version="1.0" encoding="UTF-8"?>
<!-- NAnt report: the XML log of NAnt's XmlLogger (buildresults) as one HTML page. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>
	<xsl:template match="/buildresults">
		<html>
			<head><title>NAnt build of <xsl:value-of select="@project"/></title></head>
			<body>
				<h1>NAnt build of <xsl:value-of select="@project"/></h1>
				<h2>
					<xsl:choose>
						<xsl:when test="//failure">Build failed</xsl:when>
						<xsl:otherwise>Build succeeded</xsl:otherwise>
					</xsl:choose>
				</h2>
				<xsl:for-each select="//failure//message">
					<pre><xsl:value-of select="."/></pre>
				</xsl:for-each>
				<xsl:for-each select="target">
					<h3>Target <xsl:value-of select="@name"/></h3>
					<xsl:for-each select="task">
						<p>Task <xsl:value-of select="@name"/></p>
						<pre><xsl:value-of select="message"/></pre>
					</xsl:for-each>
				</xsl:for-each>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
